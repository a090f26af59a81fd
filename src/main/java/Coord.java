/**
 * Holds one grid position, column x and row y, set by the constructor.
 */
public class Coord
{
  int x,y;

  public Coord(int colonne,int ligne)
  {
    x=colonne;
    y=ligne;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }
}
