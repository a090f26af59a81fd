/*
 * One cell of a 60 by 40 level grid: it holds its column and row plus boolean flags for border,
 * sterile ground, snake and three kinds of apple, which callers set and clear through the setters.
 * resetProps clears only what a game places, while setRien also clears the layout flags.
 * afficheCase paints the cell into 10-pixel squares.
 */
import java.awt.Graphics;
import java.awt.Image;

public class Case
{
  boolean bord = false,
    pomme = false,
    sterile = false,
    serpent = false,
    superpomme = false,
    pommemystere = false;
  int x,y;

  public Case(int colonne,int ligne)
  {
    x=colonne;
    y=ligne;
  }

  public void resetProps()
  {
    // bord and sterile are kept because they come from the level layout, not from play.
    pomme = serpent = superpomme = pommemystere = false;
  }

  public void setRien()
  {
    bord = pomme = sterile = serpent = superpomme = pommemystere = false;
  }

  public void setBord()
  {
    bord=true;
  }

  public void setPomme()
  {
    pomme=true;
  }

  public void setSuperPomme()
  {
    superpomme=true;
  }

  public void setPommeMystere()
  {
    pommemystere=true;
  }

  public void setSterile()
  {
    sterile=true;
  }

  public void setSerpent()
  {
    serpent=true;
  }

  public void unSetPomme()
  {
    pomme=false;
  }

  public void unSetSuperPomme()
  {
    superpomme=false;
  }

  public void unSetPommeMystere()
  {
    pommemystere=false;
  }

  public void unSetSerpent()
  {
    serpent=false;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public boolean getBord()
  {
    return bord;
  }

  public boolean getPomme()
  {
    return pomme;
  }

  public boolean getSuperPomme()
  {
    return superpomme;
  }

  public boolean getPommeMystere()
  {
    return pommemystere;
  }

  public boolean getSterile()
  {
    return sterile;
  }

  public boolean getSerpent()
  {
    return serpent;
  }

  /**
   * Only one thing is drawn, in the order border, pomme, superpomme, pommemystere; column 3 row 5
   * draws at pixel (30,50), and snake or sterile cells draw nothing here.
   */
  public void afficheCase(Graphics g,Image pom,Image sup,Image pom2)
  {
    if(bord)
      g.fill3DRect(x*10,y*10,10,10,true);
    else
      if(pomme)
        g.drawImage(pom,x*10,y*10,null);
      else
        if(superpomme)
          g.drawImage(sup,x*10,y*10,null);
        else
          if(pommemystere)
            g.drawImage(pom2,x*10,y*10,null);
  }
}
