/*
 * Holds a level's name and its 60 by 40 grid of cells, and runs two passes over the whole grid:
 * calling each cell's resetProps, and drawing each cell with the three pictures passed in.
 */
import java.awt.Graphics;
import java.awt.Image;

public class Niveau
{
  String intitule;
  /**
   * Indexed as [column 0..59][row 0..39], as Niveaux builds it.
   */
  Case[][] cases;

  public Niveau(String nom,Case[][] tab)
  {
    intitule=nom;
    cases=tab;
  }

  public Case getCase(int colonne,int ligne)
  {
    return cases[colonne][ligne];
  }

  public String getIntitule()
  {
    return intitule;
  }

  public void setIntitule(String nom)
  {
    intitule=nom;
  }

  public void resetProps()
  {
    // The loop bounds are fixed, so the array must be at least 60 by 40.
    for(int col=0;col<60;col++)
      for(int lig=0;lig<40;lig++)
        cases[col][lig].resetProps();
  }

  public void dessine(Graphics g,Image pom,Image sup,Image pom2)
  {
    for(int col=0;col<60;col++)
      for(int lig=0;lig<40;lig++)
        cases[col][lig].afficheCase(g,pom,sup,pom2);
  }
}
