import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class Snake
{
  /**
   * The snake's cells, tail first and head last.
   */
  Vector corps = new Vector();

  public Snake(Niveau niveau)
  {
    // Five cells on row 2, which creeNiveauAleat never walls: tail at column 1, head at column 5.
    for(int col=1;col<=5;col++)
    {
      corps.addElement(new Coord(col,2));
      niveau.getCase(col,2).setSerpent();
    }
  }

  /**
   * Moves the head one cell. Returns -1 into a wall or the body (nothing moves), 1 for an apple,
   * 5 for a super apple, -2 for a mystery apple and 0 otherwise. The tail stays, so the snake
   * grows by one, after an apple or a super apple and while grandiMystere is above 0.
   */
  public int move(String direction,Niveau niveau,int grandiMystere)
  {
    int x=getCoordTeteSerpent().getX(),y=getCoordTeteSerpent().getY(),resultat=0;

    // Any other string leaves the head where it is; that cell holds the body, so move returns -1.
    if(direction.equals("UP"))y--;
    else if(direction.equals("DOWN"))y++;
    else if(direction.equals("LEFT"))x--;
    else if(direction.equals("RIGHT"))x++;

    // Leaving the grid at one edge comes back in at the opposite edge.
    x=(x+60)%60;
    // Adding the size before % keeps the result non-negative: y of -1 becomes 39, and 40 becomes
    // 0.
    y=(y+40)%40;

    Case tete=niveau.getCase(x,y);
    // The tail has not left yet, so stepping into the tail's cell counts as hitting the body.
    if(tete.getBord() || tete.getSerpent())
      return -1;

    tete.setSerpent();
    corps.addElement(new Coord(x,y));
    if(tete.getPomme())
    {
      tete.unSetPomme();
      resultat=1;
    }
    else
      if(tete.getSuperPomme())
      {
        tete.unSetSuperPomme();
        resultat=5;
      }
      else
        if(tete.getPommeMystere())
        {
          tete.unSetPommeMystere();
          resultat=-2;
        }

    // A mystery apple gives -2 and no growth; only a positive result or a grandiMystere above 0
    // keeps the tail.
    if(resultat<=0 && grandiMystere<=0)
    {
      Coord queue=(Coord)corps.firstElement();
      niveau.getCase(queue.getX(),queue.getY()).unSetSerpent();
      corps.removeElementAt(0);
    }
    return resultat;
  }

  public Coord getCoordTeteSerpent()
  {
    return (Coord)corps.lastElement();
  }

  public void dessine(Graphics g,String direction,Image corp,Image g_g,Image g_d,Image g_h,Image g_b)
  {
    // Any direction other than LEFT, UP or DOWN draws the head facing right.
    Image tete=g_d;
    if(direction.equals("LEFT"))tete=g_g;
    else if(direction.equals("UP"))tete=g_h;
    else if(direction.equals("DOWN"))tete=g_b;

    for(int n=0;n<corps.size();n++)
    {
      Coord c=(Coord)corps.elementAt(n);
      // Cells are 10 pixels square, and the last element is the head.
      g.drawImage(n==corps.size()-1 ? tete : corp,c.getX()*10,c.getY()*10,null);
    }
  }
}
