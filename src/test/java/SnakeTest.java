/*
 * Checks the levels that Niveaux loads with the English bundle and how Snake moves on them; the
 * helper takes a level number counted from 1 and returns that level.
 */
import static org.junit.Assert.*;

import java.util.Locale;
import java.util.ResourceBundle;
import org.junit.Test;

public class SnakeTest
{
  ResourceBundle messages = ResourceBundle.getBundle("MessagesBundle", new Locale("en", "EN"));

  Niveau niveau(int numero) throws Exception
  {
    return new Niveaux(null, messages).getNiveau(numero - 1);
  }

  @Test
  public void lesNiveauxDuFichierLaissentLaLigne2LibreEtLe9EstTireAuHasard() throws Exception
  {
    Niveaux niveaux = new Niveaux(null, messages);
    for (int num = 0; num < 22; num++)
    {
      assertEquals(messages.getString("nomNiveau" + (num + 1)), niveaux.getNiveau(num).getIntitule());
      // Row 2 from column 1 is where Snake places its body, so no loaded level may wall it.
      for (int col = 1; col <= 20; col++)
        assertFalse(niveaux.getNiveau(num).getCase(col, 2).getBord());
    }
    int murs = 0;
    for (int col = 0; col < 60; col++)
      for (int lig = 0; lig < 40; lig++)
        if (niveaux.getNiveau(8).getCase(col, lig).getBord()) murs++;
    // Level index 8 is drawn at random, so only a range of wall counts is checked.
    assertTrue(murs >= 20 && murs <= 29);
  }

  @Test
  public void manger() throws Exception
  {
    Niveau niveau = niveau(1);
    Snake snake = new Snake(niveau);
    niveau.getCase(6, 2).setPomme();
    niveau.getCase(7, 2).setSuperPomme();
    niveau.getCase(8, 2).setPommeMystere();
    // The body fills columns 1 to 5, so three steps right meet the apple, the super apple and the
    // mystery apple in turn.
    assertEquals(1, snake.move("RIGHT", niveau, 0));
    assertEquals(5, snake.move("RIGHT", niveau, 0));
    assertTrue(niveau.getCase(1, 2).getSerpent());
    assertEquals(-2, snake.move("RIGHT", niveau, 0));
    assertFalse(niveau.getCase(8, 2).getPommeMystere());
    // -2 is not above 0, so the mystery apple drops the tail at column 1.
    assertFalse(niveau.getCase(1, 2).getSerpent());
    // A grandiMystere of 1 keeps the tail even on a plain step.
    assertEquals(0, snake.move("RIGHT", niveau, 1));
    assertTrue(niveau.getCase(2, 2).getSerpent());
    assertEquals(0, snake.move("RIGHT", niveau, 0));
    assertFalse(niveau.getCase(2, 2).getSerpent());
    assertEquals(10, snake.getCoordTeteSerpent().getX());
  }

  @Test
  public void unMurOuLeCorpsArretentLeSerpent() throws Exception
  {
    Niveau niveau = niveau(1);
    Snake snake = new Snake(niveau);
    assertEquals(0, snake.move("UP", niveau, 0));
    // Row 0 is wall here and row 2 below is body, so both moves fail and change nothing.
    assertEquals(-1, snake.move("UP", niveau, 0));
    assertEquals(-1, snake.move("DOWN", niveau, 0));
    assertEquals(1, snake.getCoordTeteSerpent().getY());
    assertTrue(niveau.getCase(2, 2).getSerpent());
  }

  @Test
  public void sortirDeLaGrilleRevientParLeBordOppose() throws Exception
  {
    Niveau niveau = niveau(10);
    Snake snake = new Snake(niveau);
    // Fifty-five steps from column 5 reach 60, which wraps to 0.
    for (int n = 0; n < 55; n++) snake.move("RIGHT", niveau, 0);
    assertEquals(0, snake.getCoordTeteSerpent().getX());
    // Three steps up from row 2 reach -1, which (-1 + 40) % 40 makes 39.
    for (int n = 0; n < 3; n++) snake.move("UP", niveau, 0);
    assertEquals(39, snake.getCoordTeteSerpent().getY());
  }

  @Test
  public void resetPropsGardeLesMursEtLesCasesSteriles() throws Exception
  {
    Niveau niveau = niveau(8);
    new Snake(niveau);
    niveau.getCase(30, 19).setPomme();
    // Reset drops the snake and apple marks but keeps walls and sterile cells.
    niveau.resetProps();
    assertFalse(niveau.getCase(5, 2).getSerpent());
    assertFalse(niveau.getCase(30, 19).getPomme());
    assertTrue(niveau.getCase(30, 19).getSterile());
    assertTrue(niveau.getCase(0, 0).getBord());
  }
}
