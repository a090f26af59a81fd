/*
 * Drives the ZSnake applet as a browser host would and checks its menu, game rules and drawing.
 * lance builds one proxy host that serves pictures from disk and records each picture and sound
 * request and each page sent to showDocument. It then mounts the applet in a frame and runs init
 * and start. touche sends keys straight to keyPressed, pixel renders a frame offscreen to read one
 * color, and most tests set the game's fields directly before checking the result.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class ZSnakeTest
{
  Vector charges = new Vector(); // pictures and sounds asked of the host
  URL document; // the page sent to showDocument
  Frame cadre = new Frame();
  ZSnake jeu;

  /**
   * Starts the applet as a host does. The host's part: pictures from src/main/applet, no sound,
   * showDocument recorded.
   */
  void lance(String langue) throws Exception
  {
    URL base = new File("src/main/applet/").toURI().toURL();
    // One proxy plays stub, applet context and audio clip, so getAppletContext and getAudioClip
    // return the proxy itself and a sound call does nothing.
    Object hote = Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] {AppletStub.class, AppletContext.class, AudioClip.class}, (p, m, a) -> {
        String nom = m.getName();
        if (nom.equals("getImage") || nom.equals("getAudioClip")) charges.add(a[0]);
        if (nom.equals("showDocument")) document = (URL)a[0];
        // Real pictures come from the toolkit, so their sizes and pixels can be checked.
        if (nom.equals("getImage")) return Toolkit.getDefaultToolkit().getImage((URL)a[0]);
        if (nom.equals("getCodeBase")) return base;
        // Every parameter name gets the language string; null keeps the first language.
        if (nom.equals("getParameter")) return langue;
        return (nom.equals("getAppletContext") || nom.equals("getAudioClip")) ? p : null;
      });
    jeu = new ZSnake();
    // The stub must be in place before init reads the code base and the parameter.
    jeu.setStub((AppletStub)hote);
    cadre.setLayout(null);
    cadre.add(jeu);
    jeu.setBounds(0, 0, 600, 420);
    cadre.setSize(600, 440);
    cadre.setVisible(true);
    EventQueue.invokeAndWait(jeu::init);
    jeu.start();
  }

  /** A game started from the menu with Space, without the animation thread. */
  void partie() throws Exception
  {
    lance(null);
    jeu.premierefois = false;
    touche(KeyEvent.VK_SPACE);
  }

  void touche(int code)
  {
    // The listener is called directly, so the key takes effect before touche returns.
    jeu.keyPressed(new KeyEvent(jeu, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  int pixel(int x, int y)
  {
    BufferedImage image = new BufferedImage(600, 420, BufferedImage.TYPE_INT_RGB);
    jeu.update(image.getGraphics());
    // The mask drops alpha, leaving a 0xRRGGBB value to compare.
    return image.getRGB(x, y) & 0xffffff;
  }

  @After
  public void ferme()
  {
    if (jeu != null) jeu.destroy();
    cadre.dispose();
  }

  @Test
  public void demarreDansLaLangueDuParametreAvecNiveauxImagesEtSons() throws Exception
  {
    lance("3");
    assertEquals("Italiano", jeu.messages.getString("Langue"));
    // Twenty levels are playable though twenty-two miniatures load; the key combination tested
    // below opens the other two.
    assertEquals(20, jeu.nbNiveaux);
    assertEquals(22, jeu.miniatures.length);
    assertEquals("Il giardino", jeu.niveaux.getNiveau(0).getIntitule());
    assertEquals(10, jeu.corps.getWidth(null));
    assertEquals(23, charges.size());
    for (Object url : charges)
      assertTrue(url.toString(), new File(((URL)url).toURI()).isFile());
  }

  @Test
  public void uneLangueHorsDeZeroACinqGardeLaPremiere() throws Exception
  {
    // 6 is outside 0 to 5 and deux is not a number; both keep English.
    lance("6");
    assertEquals(0, jeu.selectedLocale);
    lance("deux");
    assertEquals("English", jeu.messages.getString("Langue"));
  }

  @Test
  public void leMenuTourneEtSesChoixRestentDansLeursBornes() throws Exception
  {
    lance(null);
    // Menu items run 1 to 3 and wrap: Up from 1 gives 3, and Down from 3 gives 1.
    touche(KeyEvent.VK_UP);
    assertEquals(3, jeu.itemMenu);
    touche(KeyEvent.VK_DOWN);
    assertEquals(1, jeu.itemMenu);
    // Left and Right are clamped, not wrapped, for language, start level and difficulty.
    touche(KeyEvent.VK_LEFT);
    assertEquals(0, jeu.selectedLocale);
    for (int n = 0; n < 7; n++) touche(KeyEvent.VK_RIGHT);
    assertEquals("Français (Québec)", jeu.messages.getString("Langue"));
    // Changing the language reloads the level names.
    assertEquals("Le jardin", jeu.niveaux.getNiveau(0).getIntitule());
    touche(KeyEvent.VK_DOWN);
    touche(KeyEvent.VK_LEFT);
    assertEquals(1, jeu.niveaudepart);
    for (int n = 0; n < 25; n++) touche(KeyEvent.VK_RIGHT);
    assertEquals(20, jeu.niveaudepart);
    touche(KeyEvent.VK_DOWN);
    for (int n = 0; n < 9; n++) touche(KeyEvent.VK_RIGHT);
    assertEquals(5, jeu.difficulte);
    for (int n = 0; n < 9; n++) touche(KeyEvent.VK_LEFT);
    assertEquals(0, jeu.difficulte);
  }

  @Test
  public void aHEtRTenuesEnsembleOuvrentDeuxNiveauxUneFois() throws Exception
  {
    lance(null);
    touche(KeyEvent.VK_A);
    // A is released before H and R go down, so the three are never held together.
    jeu.keyReleased(new KeyEvent(jeu, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
    touche(KeyEvent.VK_H);
    touche(KeyEvent.VK_R);
    assertEquals(20, jeu.nbNiveaux);
    // H and R are still held, so A opens two levels; a second A adds none.
    touche(KeyEvent.VK_A);
    touche(KeyEvent.VK_A);
    assertEquals(22, jeu.nbNiveaux);
    jeu.itemMenu = 2;
    for (int n = 0; n < 25; n++) touche(KeyEvent.VK_RIGHT);
    assertEquals(22, jeu.niveaudepart);
  }

  @Test
  public void espaceLanceUnePartieQuiAvanceApresLaPlaqueEtChangeDeNiveauAuSeuil() throws Exception
  {
    lance(null);
    touche(KeyEvent.VK_SPACE);
    // For the first game the head stays at column 5 for over two seconds before moving.
    Thread.sleep(2500);
    assertEquals(5, jeu.snake.getCoordTeteSerpent().getX());
    Thread.sleep(1500);
    int x = jeu.snake.getCoordTeteSerpent().getX();
    assertTrue(x > 5);
    // One point now reaches the threshold, so eating any apple ahead changes the level.
    jeu.pointsToGo = jeu.score + 1;
    for (int col = x + 2; col < 59; col++) jeu.leniveau.getCase(col, 2).setPomme();
    Thread.sleep(1000);
    assertEquals(1, jeu.niveaucourant);
    assertSame(jeu.niveaux.getNiveau(1), jeu.leniveau);
    touche(KeyEvent.VK_ESCAPE);
    assertFalse(jeu.commenceJeu);
  }

  @Test
  public void laDifficulteEtLeNiveauDeDepartDonnentSeuilEtVitesse() throws Exception
  {
    lance(null);
    jeu.premierefois = false;
    jeu.niveaudepart = 4;
    jeu.difficulte = 3;
    touche(KeyEvent.VK_SPACE);
    assertEquals(120, jeu.pointsToGo);
    assertEquals(54, jeu.vitesse);
    assertSame(jeu.niveaux.getNiveau(3), jeu.leniveau);
    touche(KeyEvent.VK_ESCAPE);
    jeu.niveaudepart = 20;
    jeu.difficulte = 5;
    touche(KeyEvent.VK_SPACE);
    assertEquals(15, jeu.vitesse);
  }

  @Test
  public void lesFlechesSontMisesEnFileSansDemiTourEtSInverseesPendantLEffet() throws Exception
  {
    partie();
    // The queue starts with RIGHT; Left reverses it and Down reverses the queued Up, so both are
    // dropped.
    touche(KeyEvent.VK_LEFT);
    touche(KeyEvent.VK_UP);
    touche(KeyEvent.VK_DOWN);
    touche(KeyEvent.VK_LEFT);
    assertEquals(Arrays.asList("RIGHT", "UP", "LEFT"), jeu.directions);
    jeu.inverse = true;
    // While inverse is set, Down is queued as Up.
    touche(KeyEvent.VK_DOWN);
    assertEquals("UP", jeu.directions.lastElement());
    touche(KeyEvent.VK_P);
    // Arrows are ignored while paused.
    touche(KeyEvent.VK_RIGHT);
    assertEquals(4, jeu.directions.size());
    touche(KeyEvent.VK_P);
    assertFalse(jeu.jeuEnPause);
  }

  @Test
  public void leSeuilAjouteEtLaVitesseBaisseEtApresLeDernierNiveauOnRevientAuPremier() throws Exception
  {
    partie();
    Niveau ancien = jeu.leniveau;
    jeu.changeNiveau();
    assertEquals(60, jeu.pointsToGo);
    assertEquals(88, jeu.vitesse);
    assertTrue(jeu.nouveauNiveau);
    assertFalse(ancien.getCase(5, 2).getSerpent());
    assertTrue(jeu.leniveau.getCase(5, 2).getSerpent());
    jeu.niveaucourant = 19;
    // After index 19, the last of twenty, play wraps to 0.
    jeu.changeNiveau();
    assertEquals(0, jeu.niveaucourant);
  }

  @Test
  public void chaquePommeMystereDonneSonEffetEtLesEffetsTemporairesFinissent() throws Exception
  {
    partie();
    Set vus = new HashSet();
    for (int n = 0; n < 400; n++)
    {
      // Keeps the threshold out of reach so the points bonus cannot change the level.
      jeu.pointsToGo = 1000000;
      int vies = jeu.nbVies, score = jeu.score;
      jeu.creeMystere();
      String effet = jeu.afficheMystere;
      vus.add(effet);
      assertEquals(effet.equals(jeu.messages.getString("PlusVite")) ? 75
        : effet.equals(jeu.messages.getString("MoinsVite")) ? 105 : -1, jeu.vitesseMystere);
      assertEquals(effet.equals(jeu.messages.getString("UneVieEnPlus")) ? vies + 1 : vies, jeu.nbVies);
      assertEquals(effet.equals(jeu.messages.getString("Plus15Points")) ? score + 15 : score, jeu.score);
      assertEquals(effet.equals(jeu.messages.getString("TouchesInversees")), jeu.inverse);
      assertEquals(effet.equals(jeu.messages.getString("LeSerpentGrandit")) ? 10 : 0, jeu.grandiMystere);
    }
    assertEquals(7, vus.size());

    do jeu.creeMystere(); while (jeu.vitesseMystere != 75);
    // 10000 / 75 is 133 in integer division: after 132 calls the effect still runs, and call 133
    // ends it.
    for (int tic = 1; tic < 10000 / 75; tic++) jeu.gereMystere();
    assertTrue(jeu.mystere);
    jeu.gereMystere();
    assertFalse(jeu.mystere);
    assertEquals(-1, jeu.vitesseMystere);

    jeu.vitesse = 15;
    // At speed 15 the faster effect gives 10, not 75.
    do jeu.creeMystere(); while (!jeu.afficheMystere.equals(jeu.messages.getString("PlusVite")));
    assertEquals(10, jeu.vitesseMystere);
  }

  @Test
  public void unMurCouteUneVieEtLaDerniereFinitLaPartieQuiEnvoieLeScore() throws Exception
  {
    partie();
    // Left from the head at column 5 hits the body at column 4.
    assertEquals(-1, jeu.snake.move("LEFT", jeu.leniveau, 0));
    jeu.finDeVie();
    assertEquals(4, jeu.nbVies);
    assertEquals(Arrays.asList("RIGHT"), jeu.directions);
    jeu.nbVies = 1;
    Snake dernier = jeu.snake;
    // With one life left the snake is not replaced: the game is over.
    jeu.finDeVie();
    assertSame(dernier, jeu.snake);

    jeu.score = 40;
    // The end screen is red here for a score of 60 but not for 40.
    assertNotEquals(0xff0000, pixel(300, 292));
    jeu.score = 60;
    assertEquals(0xff0000, pixel(300, 292));

    // Space on the end screen sends the score page with s=60, then ends the game and restores five
    // lives.
    touche(KeyEvent.VK_SPACE);
    assertEquals("http://www.zsnake.example/scores/temp.php?s=60&n=1&d=2&c=480180&version=1.2&langage=en",
      document.toString());
    assertFalse(jeu.commenceJeu);
    assertEquals(5, jeu.nbVies);
  }

  @Test
  public void laBarreDInfoMontreUnSerpentParVie() throws Exception
  {
    partie();
    jeu.nbVies = 3;
    jeu.nouveauNiveau = false;
    int vert = 0x22aa22;
    // Three lives draw green snakes through x 155, leaving x 165 uncovered.
    assertEquals(vert, pixel(135, 410));
    assertEquals(vert, pixel(155, 410));
    assertNotEquals(vert, pixel(165, 410));
  }
}
