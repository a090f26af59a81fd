/*
 * Runs a snake game as a Java applet. init loads the language bundle, the levels, the images and
 * the sounds, then builds an off-screen buffer; start only creates the animation thread, and the
 * first Space or Enter on the title menu starts it. run loops on that thread, each tick taking a
 * direction from the shared directions queue, moving the snake, and branching on the move result
 * to scoring, level change, mystery effects or life loss before repainting. keyPressed runs on the
 * AWT event thread, drives the menu and appends turns to the same queue, so both threads share the
 * queue and the game flags. update draws the level, snake and info bar into tmpImage and paint
 * copies it to the screen, or shows the title menu when no game is running.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Vector;

public class ZSnake extends Applet
implements KeyListener, Runnable {
	// version du jeu
	String version = "1.2";

	// données du jeu
	boolean commenceJeu = false;
	/**
	 * Set when a game or level begins; run holds the game for 3 s and then clears it, and dessine
	 * shows the level plate while it is set.
	 */
	boolean nouveauNiveau = false;
	/**
	 * enPause is the loop's own hold (level plate, lost life), jeuEnPause is the player's P
	 * toggle; either one stops the ticks in run.
	 */
	boolean retourSuperPomme, retourPommeMystere, mystere, inverse, jeuEnPause, enPause;
	boolean sound = true;
	/**
	 * Stays true until a game is left through Escape or the game-over Space, so animation.start()
	 * is called only for the first game and later games reuse the running thread.
	 */
	boolean premierefois = true;

	// un petit easter egg pour coin coin
	boolean ee_a = false;
	/**
	 * Held-down state of the A, H and R keys; keyReleased clears each one, so the combination only
	 * counts while all three are held together.
	 */
	boolean ee_h = false;
	boolean ee_r = false;
	boolean easter = false;

	// couleurs
	Color boites_dialogues = new Color(255, 0, 0);
	Color fond_jeu;
	/**
	 * tireCouleur picks one of these at random as the background of each level.
	 */
	Color[] fonds_jeu = {new Color(241, 241, 158), // jaune pâle
						 new Color(223, 233, 245), // bleu pâle
						 new Color(243, 246, 211), // beige
						 new Color(207, 234, 227), // vert pâle
						 new Color(242, 222, 180), // brun clair
						 new Color(130, 8, 34),    // bordeaux
						 new Color(229, 229, 229), // gris
						 new Color(60, 114, 89),   // vert foncé
						 new Color(32, 85, 134),   // bleu
						 new Color(0, 0, 0)};      // noir

	// variables
	Coord coordSuperPomme, coordPommeMystere;
	/**
	 * Applet size read at the end of init and used to size tmpImage.
	 */
	Dimension dimension;
	/**
	 * Graphics of the off-screen buffer tmpImage; update and affichePresentation draw into it, and
	 * destroy disposes it.
	 */
	Graphics tmpG;

	// Images et Sons
	Image titreImage, tmpImage, corps, gueule_b, gueule_d, gueule_g, gueule_h,
		  r_corps, r_gueule_b, r_gueule_d, r_gueule_g, r_gueule_h; // les parties du serpent
	Image pomme, superpomme, pommemystere; // les différentes pommes
	Image sneaky, pingus, coincoin, mm; // des images
	/**
	 * One outline thumbnail per level index, shown on the title menu for the chosen start level.
	 */
	Image[] miniatures; // des miniatures
	AudioClip sonCrunch, sonAieuh, sonOuais, sonOhoh, sonPerdu, sonBip;

	// variables numériques
	int nbVies, score, vitesse, decrVitesse, niveaucourant, nbNiveaux;
	/**
	 * move_result holds the value of snake.move: positive is points earned, -2 a mystery apple, -1
	 * a lost life. pointsToGo is a cumulative score threshold for the next level.
	 */
	int move_result, pointsToGo, coefPointsToGo;
	/**
	 * The compteur fields count ticks and use -1 for "not running"; vitesseMystere is -1 when no
	 * speed effect is active; grandiMystere counts down ticks and is passed to snake.move.
	 */
	int compteurSuperPomme, compteurPommeMystere, compteurMystere, vitesseMystere, grandiMystere;

	// options pour la presentation
	int difficulte = 2; // de 0 (facile) à 5 (très difficile)
	int niveaudepart = 1;
	int itemMenu = 1;
	final int nbItemsMenu = 3;

	// objets
	Niveaux niveaux;
	Niveau leniveau;
	Snake snake;

	// variables affichées dans le panel d'info
	String afficheMystere = "";
	/**
	 * Direction applied on the previous tick, compared by reference with the queue head in run.
	 */
	String lastMove = "RIGHT";

	// thread pour l'animation
	Thread animation;

	// vector pour la gestion du jeu
	Vector directions = new Vector();

	// internationnalisation
	Locale currentLocale;
	ResourceBundle messages;
	/**
	 * Language and country pairs indexed by selectedLocale; nbSupportedLocales must equal the
	 * number of rows filled in init.
	 */
	String supportedLocales[][];
	int selectedLocale;
	int nbSupportedLocales = 6;

	public void init () {
		// pour recevoir les touches du clavier
		requestFocus();

		// langue
		String defaultLanguage = getParameter ("defaultLanguage");
		// The parameter is a row index; a non-numeric or out-of-range value leaves selectedLocale
		// at its default of 0.
		if (defaultLanguage != null) {
			int hint = -1;

			try {
				hint = Integer.parseInt (defaultLanguage);
			}
			catch (NumberFormatException nfe) {
					// nop
			}
			if (hint >= 0 && hint < nbSupportedLocales) // langue valide
				selectedLocale = hint;
		}

		// on crée un tableau de langues supportées
		supportedLocales = new String[nbSupportedLocales][2];

		supportedLocales[0][0]="en";
		supportedLocales[0][1]="EN";
		supportedLocales[1][0]="fr";
		supportedLocales[1][1]="FR";
		supportedLocales[2][0]="de";
		supportedLocales[2][1]="DE";
		supportedLocales[3][0]="it";
		supportedLocales[3][1]="IT";
		supportedLocales[4][0]="be";
		supportedLocales[4][1]="BE";
		supportedLocales[5][0]="ca";
		supportedLocales[5][1]="CA";

		// The bundle lookup uses the standard ResourceBundle fallback from language and country to
		// the base bundle.
		currentLocale = new Locale(supportedLocales[selectedLocale][0], supportedLocales[selectedLocale][1]);
		messages = ResourceBundle.getBundle("MessagesBundle", currentLocale);

		try {
			// Niveaux receives the messages so that level titles come out in the chosen language.
			niveaux = new Niveaux (getCodeBase(), messages);
		}
		catch(IOException ex) {
			// nop
		}

		nbNiveaux = niveaux.getNbNiveaux();
		// Built after niveaux because getMiniatures reads each level's border cells; the two extra
		// entries give thumbnails to the two start levels the easter egg adds to nbNiveaux.
		miniatures = getMiniatures(nbNiveaux+2);
		addKeyListener(this);

		// images
		titreImage = getImage(getCodeBase(), "images/presentation/ZSnake.gif");
		sneaky = getImage(getCodeBase(), "images/presentation/sneaky.gif");
		pingus = getImage(getCodeBase(), "images/presentation/pingus.gif");
		corps = getImage(getCodeBase(), "images/serpent/normal/corps.gif");
		gueule_b = getImage(getCodeBase(), "images/serpent/normal/gueule_b.gif");
		gueule_d = getImage(getCodeBase(), "images/serpent/normal/gueule_d.gif");
		gueule_g = getImage(getCodeBase(), "images/serpent/normal/gueule_g.gif");
		gueule_h = getImage(getCodeBase(), "images/serpent/normal/gueule_h.gif");
		r_corps = getImage(getCodeBase(), "images/serpent/rouge/corps.gif");
		r_gueule_b = getImage(getCodeBase(), "images/serpent/rouge/gueule_b.gif");
		r_gueule_d = getImage(getCodeBase(), "images/serpent/rouge/gueule_d.gif");
		r_gueule_g = getImage(getCodeBase(), "images/serpent/rouge/gueule_g.gif");
		r_gueule_h = getImage(getCodeBase(), "images/serpent/rouge/gueule_h.gif");
		pomme = getImage(getCodeBase(), "images/pommes/pomme.gif");
		superpomme = getImage(getCodeBase(), "images/pommes/superpomme.gif");
		pommemystere = getImage(getCodeBase(), "images/pommes/pomme_mystere.gif");
		coincoin = getImage(getCodeBase(), "images/ee/coincoin.gif");

		// All images go under ID 0 so one waitForID call covers them; the red snake images are not
		// added to the tracker.
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(titreImage,0);
		tracker.addImage(corps,0);
		tracker.addImage(gueule_b,0);
		tracker.addImage(gueule_d,0);
		tracker.addImage(gueule_g,0);
		tracker.addImage(gueule_h,0);
		tracker.addImage(pomme,0);
		tracker.addImage(superpomme,0);
		tracker.addImage(pommemystere,0);
		tracker.addImage(sneaky,0);
		tracker.addImage(pingus,0);
		tracker.addImage(coincoin, 0);

		// Attends que toutes les images soient chargées
		try {
			// Blocks until every ID 0 image has finished loading or failed; an interrupt just lets
			// init carry on.
			tracker.waitForID(0);
		}
		catch(InterruptedException ie) {
			// on ignore
		}

		// bruitages
		sonCrunch = getAudioClip (getCodeBase (), "sons/crunch.au");
		sonAieuh = getAudioClip (getCodeBase (), "sons/aieuh.au");
		sonPerdu = getAudioClip (getCodeBase (), "sons/perdu.au");
		sonOuais = getAudioClip (getCodeBase (), "sons/ouais.au");
		sonOhoh = getAudioClip (getCodeBase (), "sons/ohoh.au");
		sonBip = getAudioClip (getCodeBase (), "sons/bip.au");

		// préchargement des sons
		sonAieuh.play();
		sonAieuh.stop();
		sonCrunch.play();
		sonCrunch.stop();
		sonPerdu.play();
		sonPerdu.stop();
		sonOuais.play();
		sonOuais.stop();
		sonOhoh.play();
		sonOhoh.stop();
		sonBip.play();
		sonBip.stop();

		// The buffer takes the applet size, while the drawing code lays out a 600 by 420 area: the
		// field above y 400 and the info bar below it.
		dimension = getSize ();
		tmpImage = createImage (dimension.width, dimension.height);
		tmpG = tmpImage.getGraphics ();
		// Last, since the host may paint at once when the background changes.
		setBackground (Color.white);
	}

	/**
	 * Only creates the thread, and only when none exists or the old one has ended; keyPressed
	 * calls start() on it for the first game.
	 */
	public void start () {
		if ((animation == null) || (!animation.isAlive ())) {
			animation = new Thread (this);
		}
	}

	/**
	 * Builds a score URL from the finished game and asks the browser to load it in place of the
	 * applet page.
	 */
	void ouvreURLScores()
	{
		// code de contrôle envoyé au serveur avec le niveau et le score
		int code1 = (niveaucourant+8)*score;
		int code2 = score*(niveaucourant+1)*(difficulte+1);
		String code = Integer.toString(code1) + Integer.toString(code2);

		try {
			URL urlScores = new URL ("http://www.zsnake.example/scores/temp.php?s="
						+score
						+"&n="+(niveaucourant+1)
						+"&d="+difficulte
						+"&c="+code
						+"&version="+this.version
						+"&langage="+(supportedLocales[selectedLocale][0]));

			getAppletContext().showDocument(urlScores, "_self");
		} catch (Exception e2) {
			System.out.println(e2.toString());
		}

	}

	public void run () {
		// The loop ends once animation no longer refers to this thread, which destroy does by
		// setting it to null.
		while (Thread.currentThread () == animation) {
			try {
					Thread.sleep (100);
			} catch (InterruptedException ie) {}

			// Runs only during a game with lives left; after the last life is lost it exits back
			// to the idle polling until Escape or Space resets the state.
			while (nbVies > 0 && commenceJeu) {
				// Tick start time, used at the end to keep the tick period steady however long the
				// work took.
				long start = System.currentTimeMillis ();

				// While the level plate shows, the loop waits up to 3 s on this monitor; dessine
				// draws the plate because nouveauNiveau stays set until after the wait.
				if (nouveauNiveau) {
					enPause = true;

					try {
						synchronized (this) {
							wait(3000);
						}
					}
					catch (InterruptedException ie) {
						//do nothing
					}

					nouveauNiveau = false;
					enPause = false;
				}

				// "pause" après la perte d'une vie du serpent
				if (move_result == -1 && nbVies > 0) {
					enPause = true;

					try {
						synchronized (this) {
							wait(2000);
						}
					}
					catch (InterruptedException ie) {
						//do nothing
					}

					move_result = 0;
					enPause = false;
				}

				if (!enPause && !jeuEnPause && commenceJeu) {
					// Consumes a queued direction that was already applied on the previous tick,
					// so the next pending turn is used; the last element is always kept so the
					// snake keeps moving. The == compares references, which holds because every
					// entry is a string literal.
					// Escape resets the queue under the same lock, so it is never seen empty here.
					synchronized (directions) {
						if (directions.size () > 1 && lastMove == directions.firstElement ()) {
							directions.removeElementAt (0);
						}
						// The head of the queue is the direction for this tick, and the
						// grandiMystere countdown is passed along with the level.
						move_result = snake.move ((String)directions.firstElement (), leniveau, grandiMystere);
						lastMove = (String)directions.firstElement ();

						// Drops the head when another turn is waiting. Example: queue [RIGHT, UP,
						// LEFT] with lastMove RIGHT becomes [UP, LEFT], the snake moves UP, then
						// the queue becomes [LEFT] for the next tick, so each queued turn takes
						// exactly one tick.
						if (directions.size () > 1) {
							directions.removeElementAt (0);
						}
					}

					if (move_result > 0) {
						if (sound) sonCrunch.play ();

						score += move_result;

						// Reaching the threshold moves to the next level, where changeNiveau lays
						// out three fresh apples instead of replacing this one.
						if (score >= pointsToGo) {
							changeNiveau ();
						}
						else {
							creePomme ();
						}
					}
					else if (move_result == -2) {
						creeMystere ();
					}
					else if (move_result == -1) {
						finDeVie ();
					}

					// The super apple and mystery apple timers advance every tick, whatever the
					// move result.
					gereSuperPomme ();
					gerePommeMystere ();
					if (mystere) gereMystere ();
					if (grandiMystere != 0) grandiMystere--;

					repaint ();

					try {
						synchronized (this) {
							// Waits for the rest of the tick period, at least 1 ms, because
							// wait(0) would wait until notified. Example: vitesse 90 and 30 ms of
							// work give a 60 ms wait; vitesseMystere overrides vitesse during a
							// speed effect.
							if (vitesseMystere != -1) wait (Math.max (1, vitesseMystere - (System.currentTimeMillis () - start)));
							else wait (Math.max (1, vitesse - (System.currentTimeMillis () - start)));
						}
					}
					catch (InterruptedException ie) {
						// An interrupt leaves the inner game loop; the outer loop keeps polling.
						break;
					}
				}
				else {
					// While the game is held, the loop still repaints so the pause box or plate
					// stays on screen, and polls every 100 ms.
					repaint ();
					try {
						Thread.sleep (100);
					}
					catch (InterruptedException ie) {
						//nop
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the whole game state from the menu choices; keyPressed calls it before setting
	 * commenceJeu so run finds the snake and level in place.
	 */
	public void creeJeu () {
		score = 0;

		// Per difficulty: base tick length in ms, ms shaved off per level, and points needed per
		// level number.
		switch (difficulte) {
			case 0:
				vitesse = 130;
				decrVitesse = 1;
				coefPointsToGo = 5;
				break;
			case 1:
				vitesse = 105;
				decrVitesse = 1;
				coefPointsToGo = 10;
				break;
			case 2:
				vitesse = 90;
				decrVitesse = 2;
				coefPointsToGo = 20;
				break;
			case 3:
				vitesse = 60;
				decrVitesse = 2;
				coefPointsToGo = 30;
				break;
			case 4:
				vitesse = 45;
				decrVitesse = 3;
				coefPointsToGo = 40;
				break;
			case 5:
				vitesse = 25;
				decrVitesse = 5;
				coefPointsToGo = 50;
				break;
		}

		// Example: difficulte 2 with niveaudepart 3 gives niveaucourant 2, pointsToGo 20*3 = 60
		// and vitesse max(90-2*2, 15) = 86 ms.
		niveaucourant = niveaudepart-1;
		pointsToGo = coefPointsToGo*(niveaucourant+1);
		vitesse = Math.max(vitesse-decrVitesse*(niveaudepart-1),15);

		move_result = 0;
		nbVies = 5;

		try{
			directions.removeAllElements();
		}catch(NoSuchElementException e){
			//nop
		}

		// The queue must hold at least one direction, since run and dessine read firstElement.
		directions.addElement ("RIGHT");
		tireCouleur ();

		razPommes();

		jeuEnPause = false;
		enPause = false;

		leniveau = niveaux.getNiveau (niveaudepart-1);

		// The snake is created from the level before the apples, so creePomme avoids the snake's
		// cells.
		snake = new Snake (leniveau);

		creePomme ();
		creePomme ();
		creePomme ();
	}

	/**
	 * Cancels both special apple timers and any active mystery effect; -1 marks each counter as
	 * inactive.
	 */
	public void razPommes() {
		compteurSuperPomme = -1;
		retourSuperPomme = false;
		compteurPommeMystere = -1;
		retourPommeMystere = false;

		compteurMystere = -1;
		vitesseMystere = -1;
		grandiMystere = 0;
		inverse = false;
		afficheMystere = "";
		mystere = false;
	}

	public void changeNiveau () {
		// After the last level, play wraps back to level index 0.
		if (niveaucourant < nbNiveaux -1) {
			niveaucourant++;
		}
		else {
			niveaucourant = 0;
		}

		// resetProps is called on the outgoing level before it is replaced.
		leniveau.resetProps();
		leniveau = niveaux.getNiveau (niveaucourant);

		// Each level is decrVitesse ms faster, with a floor of 15 ms per tick.
		vitesse = Math.max(vitesse-decrVitesse,15);
		snake = new Snake (leniveau);

		tireCouleur ();

		// The threshold accumulates: at difficulty 2 from level 1 it goes 20, then 20+20*2 = 60,
		// then 60+20*3 = 120.
		pointsToGo = pointsToGo+coefPointsToGo*(niveaucourant+1);

		razPommes();

		try{
			directions.removeAllElements();
		}catch(NoSuchElementException e){
			//nop
		}
		directions.addElement ("RIGHT");
		// enPause and nouveauNiveau together make run hold the game and show the level plate for 3
		// s.
		enPause = true;

		creePomme ();
		creePomme ();
		creePomme ();

		nouveauNiveau = true;
	}

	public void finDeVie ()
	{
		nbVies--;

		if (sound) {
			if (nbVies > 0) {
				sonAieuh.play ();
			}
			else {
				sonPerdu.play ();
			}
		}

		razPommes();

		leniveau.resetProps();

		// With no lives left, no new snake or apples are made; run's inner loop stops on nbVies 0
		// and paint shows the game-over box.
		if (nbVies > 0) { // on ne relance pas un jeu si on n'a pas de vie!
			snake = new Snake (leniveau);
			creePomme ();
			creePomme ();
			creePomme ();
		}

		try{
			directions.removeAllElements();
		}catch(NoSuchElementException e){
			//nop
		}
		// The queue restarts with a single RIGHT so the next life starts moving right.
		directions.addElement ("RIGHT");
		enPause = true;
	}

	public void togglePause ()
	{
		// run skips its ticks while jeuEnPause is set, and update draws the pause box over the
		// frame.
		if (jeuEnPause) {
			jeuEnPause = false;
		}
		else {
			jeuEnPause = true;
		}
	}

	public void tireCouleur () {
		// Math.random() is below 1, so the index always falls within 0 to length-1.
		fond_jeu = fonds_jeu[(int)Math.floor (fonds_jeu.length*Math.random())];
	}

	public void keyPressed (KeyEvent evenement) {
		// S toggles sound on the menu and during a game alike.
		if (evenement.getKeyCode() == KeyEvent.VK_S) sound = !sound;
		if (!commenceJeu) {
			// Left and right change the selected item within fixed bounds, without wrapping, while
			// up and down wrap around the three items.
			if (evenement.getKeyCode() == KeyEvent.VK_LEFT) {
				switch (itemMenu) {
					case 1:
						if (selectedLocale > 0) {
							selectedLocale--;
							currentLocale = new Locale(supportedLocales[selectedLocale][0], supportedLocales[selectedLocale][1]);
							messages = ResourceBundle.getBundle("MessagesBundle", currentLocale);
							// Level titles are fetched again from the new bundle so the plate and
							// menu follow the language.
							niveaux.setIntitulesNiveaux(messages);
						}
						break;
					case 2:
						if (niveaudepart > 1) niveaudepart--;
						break;
					case 3:
						if (difficulte > 0) difficulte--;
						break;
					default:
						// pas possible
						break;
				}
			}
			else if (evenement.getKeyCode() == KeyEvent.VK_RIGHT) {
				switch (itemMenu) {
					case 1:
						if (selectedLocale < nbSupportedLocales-1) {
							selectedLocale++;
							currentLocale = new Locale(supportedLocales[selectedLocale][0], supportedLocales[selectedLocale][1]);
							messages = ResourceBundle.getBundle("MessagesBundle", currentLocale);
							niveaux.setIntitulesNiveaux(messages);
						}
						break;
					case 2:
						// The upper bound is nbNiveaux, which includes the two extra levels once
						// the easter egg has fired.
						if (niveaudepart < nbNiveaux) niveaudepart++;
						break;
					case 3:
						if (difficulte < 5) difficulte++;
						break;
					default:
						// pas possible
						break;
				}
			}
			else if (evenement.getKeyCode() == KeyEvent.VK_UP) {
				if (itemMenu > 1) itemMenu--; else itemMenu = nbItemsMenu;
			}
			else if (evenement.getKeyCode() == KeyEvent.VK_DOWN) {
				if (itemMenu < nbItemsMenu) {
					itemMenu++;
				} else {
					itemMenu = 1;
				}
			}
			else if (evenement.getKeyCode() == KeyEvent.VK_SPACE ||
					 evenement.getKeyCode() == KeyEvent.VK_ENTER) {
				creeJeu ();
				// The thread made in start() is started only for the first game, since a Thread
				// cannot be started twice.
				if (premierefois) animation.start();
				commenceJeu = true;
				nouveauNiveau = true;
			}
			// Easter eggs, heu, juste un
			else if (evenement.getKeyCode() == KeyEvent.VK_A) {
				ee_a = true;
			}
			else if (evenement.getKeyCode() == KeyEvent.VK_H) {
				ee_h = true;
			}
			else if (evenement.getKeyCode() == KeyEvent.VK_R) {
				ee_r = true;
			}

			// easter egg : pour ajouter 2 niveaux
			if ( ee_a && ee_h && ee_r ) {
				if (!easter) nbNiveaux +=2;
				easter = true;
			}

			repaint();

			// On the menu no game key is handled past this point.
			return;
		}

		// After game over, Space opens the score page and returns to the menu, with lives reset
		// for the next game.
		if (nbVies == 0 && evenement.getKeyCode() == KeyEvent.VK_SPACE) {
			ouvreURLScores();
			leniveau.resetProps();

			razPommes();

			try{
				directions.removeAllElements();
			}catch(NoSuchElementException e){
				//n'arrive jamais ...
			}
			commenceJeu = false;
			premierefois = false;
			nbVies = 5;
			repaint();
		}

		// Escape abandons the current game and returns to the menu from any in-game state.
		if (evenement.getKeyCode () == KeyEvent.VK_ESCAPE) {
			leniveau.resetProps();

			razPommes();

			synchronized (directions) {
				try{
					directions.removeAllElements();
				}catch(NoSuchElementException e){
					//n'arrive jamais ...
				}
				directions.addElement ("RIGHT");
			}
			commenceJeu = false;
			premierefois = false;
			nbVies = 5;
			repaint();
			return;
		}

		if (nbVies > 0)
		{
			if (evenement.getKeyCode () == KeyEvent.VK_P) {
				togglePause ();
				return;
			}

			// Turns are queued only while the game is running. The check uses the latest queued
			// turn, not the current direction, so a quick UP then LEFT queues both, while a
			// reversal or a repeat on the same axis is dropped.
			if (!enPause && !jeuEnPause){
				if (evenement.getKeyCode() == KeyEvent.VK_UP)
				{
					if (directions.lastElement() != "DOWN" && directions.lastElement() !=  "UP")
					{
						// With inverted controls each arrow queues the opposite direction: when
						// moving RIGHT, the UP key queues DOWN.
						if (!inverse) {
							directions.addElement ("UP");
						}
						else {
							directions.addElement ("DOWN");
						}
					}
				}
				else if (evenement.getKeyCode() == KeyEvent.VK_DOWN)
				{
					if (directions.lastElement() != "UP" && directions.lastElement() !=  "DOWN")
					{
						if (!inverse) {
							directions.addElement ("DOWN");
						}
						else {
							directions.addElement ("UP");
						}
					}
				}
				else if (evenement.getKeyCode() == KeyEvent.VK_LEFT)
				{
					if (directions.lastElement() != "RIGHT" && directions.lastElement() != "LEFT")
					{
						if (!inverse) {
							directions.addElement ("LEFT");
						}
						else {
							directions.addElement ("RIGHT");
						}
					}
				}
				else if (evenement.getKeyCode() == KeyEvent.VK_RIGHT)
				{
					if (directions.lastElement() != "LEFT" && directions.lastElement() != "RIGHT")
					{
						if (!inverse) {
							directions.addElement ("RIGHT");
						}
						else {
							directions.addElement ("LEFT");
						}
					}
				}
			}
		}
	}

	public void keyTyped (KeyEvent evenement) {
	}

	/**
	 * Releasing any one of the three keys breaks the combination; easter stays set, so the levels
	 * are not added again.
	 */
	public void keyReleased(KeyEvent evenement) {
		if (evenement.getKeyCode() == KeyEvent.VK_A) ee_a = false;
		if (evenement.getKeyCode() == KeyEvent.VK_H) ee_h = false;
		if (evenement.getKeyCode() == KeyEvent.VK_R) ee_r = false;
	}

	/**
	 * Replaces the default clear-then-paint: the whole frame is built in tmpImage first and then
	 * copied in one draw, with the level's random background as the base.
	 */
	public void update(Graphics g) {
		tmpG.setColor (fond_jeu);
		tmpG.fillRect (0, 0, getSize().width, getSize().height);
		tmpG.setColor (Color.gray);

		if(commenceJeu){
			dessine (tmpG);

			if (jeuEnPause)
			{
				affichePause (tmpG);
			}
		}

		paint (g);
	}

	public void paint (Graphics g) {
		if (commenceJeu) {
			g.drawImage (tmpImage, 0, 0, this);
			// When no lives remain, the game-over box is drawn straight onto the screen over the
			// copied frame on every repaint.
			if (nbVies <= 0){
				enPause = true;
				afficheFinDePartie (g);
				enPause = false;
			}
		}
		else {
			affichePresentation (g);
		}
	}

	public void dessine (Graphics g) {
		leniveau.dessine (g, pomme, superpomme, pommemystere);

		if (!inverse)
		{
			// The head image follows the queue head direction; the red image set is used while
			// controls are inverted.
			snake.dessine (g, (String)directions.firstElement (), corps, gueule_g, gueule_d, gueule_h, gueule_b);
		}
		else {
			snake.dessine (g, (String)directions.firstElement (), r_corps, r_gueule_g, r_gueule_d, r_gueule_h, r_gueule_b);
		}

		g.setColor(Color.white);
		// Info bar across the 20 px strip under the 600 by 400 playing field.
		g.fillRect (0, 400, 600, 20);
		g.setColor(Color.black);
		g.drawRect (0, 400, 599, 19);

		g.drawString (messages.getString("Score")+" : "+score, 10, 415);

		// affichage des vies
		for (int v=0; v<nbVies; v++) {
			if (v == nbVies-1) {
				if (nbVies == 1) {
					g.drawImage (r_gueule_d, 130+v*10, 405, this);
				}
				else {
					g.drawImage (gueule_d, 130+v*10, 405, this);
				}
				g.drawString (" : "+nbVies, 130+(v+1)*10, 415);
			}
			else {
				g.drawImage (corps, 130+v*10, 405, this);
			}
		}

		// niveau
		g.drawString (messages.getString("Niveau")+" : "+(niveaucourant+1), 280, 415);

		// pomme spéciale
		if(afficheMystere == ""){
			g.drawString (messages.getString("Special")+" : "+messages.getString("Aucun"), 400, 415);
		}
		else if (compteurMystere == -1){
			g.drawString (messages.getString("Special")+" : "+afficheMystere, 400, 415);
		}
		else if (vitesseMystere != -1) {
			// Remaining seconds are ticks left times ms per tick over 1000: 100 ticks at 75 ms
			// shows 7.
			g.drawString (messages.getString("Special")+" : "+afficheMystere+" "+compteurMystere*vitesseMystere/1000, 400, 415);
		}
		else {
			g.drawString (messages.getString("Special")+" : "+afficheMystere+" "+compteurMystere*vitesse/1000, 400, 415);
		}
		g.setColor(Color.gray);

		if (nouveauNiveau) {
			affichePlaqueNiveau (g);
		}
		if (move_result == -1 && nbVies > 0) {
			affichePerduVie (g);
		}
	}

	/**
	 * Each level cell becomes one pixel, so a 60 by 40 grid fits the 61 by 41 image, with border
	 * cells drawn in black; number must not exceed the levels niveaux holds.
	 */
	public Image[] getMiniatures(int number) {
		// crée une mignone image pour le panel de présentation
		Image[] minis = new Image[number];

		for (int n=0;n<number;n++) {
			minis[n] = createImage (61, 41);
			Graphics tmp = minis[n].getGraphics ();
			tmp.setColor (Color.black);

			for(int i=0; i<60; i++){
				for(int j=0; j<40; j++){
					if (niveaux.getNiveau(n).getCase(i, j).getBord()) { // bordures
						tmp.drawLine (i, j, i, j);
					}
				}
			}
		}

		return minis;
	}

	/**
	 * Draws random cells until it finds one with no border, sterile mark, snake or apple of any
	 * kind, so it only returns once such a cell exists; i spans 0 to 58 and j spans 0 to 38.
	 */
	public void creePomme () {
		int creation_valide = 0, i = 0, j = 0;

		while (creation_valide == 0) {
			creation_valide = 1;
			i = (int)Math.floor(59.0*Math.random());
			j = (int)Math.floor(39.0*Math.random());

			if (leniveau.getCase (i, j).getBord () || leniveau.getCase (i, j).getSterile () || leniveau.getCase (i, j).getSerpent () ||
				leniveau.getCase (i, j).getPommeMystere () || leniveau.getCase (i, j).getSuperPomme () ||
				leniveau.getCase (i, j).getPomme () ) {
				creation_valide = 0;
			}
		}
		leniveau.getCase (i, j).setPomme ();
	}

	public void gereSuperPomme () {
		// Runs once per tick: if no super apple is shown, creeSuperPomme may place one.
		if (!retourSuperPomme) { // pas de superpomme à l'écran
			retourSuperPomme = creeSuperPomme ();
		}

		if (retourSuperPomme) { // une superpomme a été tirée
			if (compteurSuperPomme == -1) { // le compteur n'a pas encore été activé
				// Lifetime is set once: the Manhattan distance from the head plus 25 ticks.
				// Example: head (10,5) and apple (30,20) give 20+15+25 = 60 ticks.
				compteurSuperPomme = Math.abs(snake.getCoordTeteSerpent ().getX () - coordSuperPomme.getX ())
									+	  Math.abs(snake.getCoordTeteSerpent ().getY () - coordSuperPomme.getY ())
									+ 25;
			}

			compteurSuperPomme--;
		}

		// When the counter reaches zero, the cell's super apple mark is cleared and the timer is
		// reset to inactive.
		if (compteurSuperPomme == 0) { // la superpomme doit disparaître
			enleveSuperPomme (coordSuperPomme);
			retourSuperPomme = false;
			compteurSuperPomme = -1;
		}
	}

	public boolean creeSuperPomme () {
		int creation_valide = 0, i = 0, j = 0;
		double alea_superpomme = 10*Math.random();

		// A value above 9.0 out of 0 to 10 gives about a 10% chance per tick; unlike creePomme,
		// the cell check does not exclude a plain apple.
		if (alea_superpomme > 9.0) {
			while (creation_valide == 0) {
				creation_valide = 1;
				i = (int)Math.floor(59.0*Math.random());
				j = (int)Math.floor(39.0*Math.random());

				if (leniveau.getCase (i, j).getBord () || leniveau.getCase (i, j).getSterile () || leniveau.getCase (i, j).getPommeMystere () ||
					leniveau.getCase (i, j).getSerpent () || leniveau.getCase (i, j).getSuperPomme () ) {
					creation_valide = 0;
				}
			}
			leniveau.getCase (i, j).setSuperPomme ();
			// The position is kept so the apple's mark can be cleared when its timer ends.
			coordSuperPomme = new Coord (i, j);
			return true;
		}

		return false;
	}

	public void enleveSuperPomme (Coord c) {
		leniveau.getCase (c.getX (), c.getY ()).unSetSuperPomme ();
	}

	public void gerePommeMystere () {
		if (!retourPommeMystere) { // pas de pommemystere à l'écran
			retourPommeMystere = creePommeMystere ();
		}

		if (retourPommeMystere) { // une pommemystere a été tirée
			if (compteurPommeMystere == -1) { // le compteur n'a pas encore été activé
				// Same scheme as the super apple, but with 20 ticks of slack beyond the Manhattan
				// distance from the head.
				compteurPommeMystere = Math.abs(snake.getCoordTeteSerpent ().getX () - coordPommeMystere.getX ())
									+ Math.abs(snake.getCoordTeteSerpent ().getY () - coordPommeMystere.getY ())
									+ 20;
			}

			compteurPommeMystere--;
		}

		if (compteurPommeMystere == 0) { // la pommemystere doit disparaître
			enlevePommeMystere (coordPommeMystere);
			retourPommeMystere = false;
			compteurPommeMystere = -1;
		}
	}

	public boolean creePommeMystere () {
		int creation_valide = 0, i = 0, j = 0;
		double alea_pommemystere = 10*Math.random();

		// A value above 9.7 out of 0 to 10 gives about a 3% chance per tick.
		if (alea_pommemystere > 9.7) {
			while (creation_valide == 0) {
				creation_valide = 1;
				i = (int)Math.floor(59.0*Math.random());
				j = (int)Math.floor(39.0*Math.random());

				if (leniveau.getCase (i, j).getBord () || leniveau.getCase (i, j).getSterile () || leniveau.getCase (i, j).getSerpent () ||
					leniveau.getCase (i, j).getPommeMystere () || leniveau.getCase (i, j).getSuperPomme () ) {
					creation_valide = 0;
				}
			}
			leniveau.getCase (i, j).setPommeMystere ();
			coordPommeMystere = new Coord (i, j);
			return true;
		}

		return false;
	}

	public void enlevePommeMystere (Coord c) {
		leniveau.getCase (c.getX (), c.getY ()).unSetPommeMystere ();
	}

	public void creeMystere () {
		int i;

		// Any running effect is cleared first, so a new mystery apple replaces the old effect
		// instead of stacking on it.
		compteurMystere = -1;
		afficheMystere = "";
		mystere = false;
		inverse = false;
		vitesseMystere = -1;
		grandiMystere = 0;
		// Outcome bands out of 7: below 2 more apples, then faster, slower, an extra life (only
		// 0.3 wide, about 4%), inverted keys, 15 points, and growth for the rest.
		double alea_mystere = 7*Math.random();

		if (alea_mystere < 2) {
			afficheMystere = messages.getString("PlusDePommes");
			if (sound) sonOuais.play ();
			for (i=0; i<10; i++) creePomme ();
		}
		else if (alea_mystere < 3) {
			afficheMystere = messages.getString("PlusVite");
			if (sound) sonOhoh.play ();
			// At difficulty 5 the base speed is 25, so this can go down to 10 ms per tick, and no
			// lower once vitesse is under 25.
			vitesseMystere = Math.max(vitesse-15,10);
			mystere = true;
		}
		else if (alea_mystere < 4) {
			afficheMystere = messages.getString("MoinsVite");
			if (sound) sonOuais.play ();
			// The slow effect lengthens the tick by 15 ms, with no upper limit.
			vitesseMystere = vitesse+15;
			mystere = true;
		}
		else if (alea_mystere < 4.3) {
			afficheMystere = messages.getString("UneVieEnPlus");
			if (sound) sonOuais.play ();
			nbVies++;
		}
		else if (alea_mystere < 5) {
			afficheMystere = messages.getString("TouchesInversees");
			if (sound) sonOhoh.play ();
			mystere = true;
			inverse = true;
		}
		else if (alea_mystere < 6) {
			score = score+15;
			afficheMystere = messages.getString("Plus15Points");
			if (sound) sonOuais.play ();
			// The bonus points can complete the level just as an eaten apple does in run.
			if (score >= pointsToGo) {
				changeNiveau ();
			}
		}
		else {
			afficheMystere = messages.getString("LeSerpentGrandit");
			// Runs for 10 ticks, counted down in run and passed to snake.move meanwhile; mystere
			// stays false, so gereMystere does not time it.
			grandiMystere = 10;
			if (sound) sonOhoh.play ();
		}
	}

	/**
	 * Called only while mystere is set, which covers the faster, slower and inverted effects.
	 */
	public void gereMystere () {
		if (compteurMystere == -1) { // le compteur n'a pas encore été activé
			// The effect lasts about 10 s: 10000 over the ms per tick in effect. Example:
			// vitesseMystere 105 gives 95 ticks, about 9.98 s; vitesseMystere is -1 without a
			// speed effect, so the base vitesse is used then.
			if (vitesseMystere > 0) {
				compteurMystere = 10000/vitesseMystere;
			}
			else if (vitesse > 0) {
				compteurMystere = 10000/vitesse;
			}
			else {
				compteurMystere = 10000;
			}
		}

		compteurMystere--;

		// At zero every timed effect ends together and a beep signals it.
		if (compteurMystere == 0) { // le mystere se termine
			if (sound) sonBip.play ();
			compteurMystere = -1;
			afficheMystere = "";
			mystere = false;
			inverse = false;
			vitesseMystere = -1;
		}
	}

	public void affichePerduVie (Graphics g) {
		String[] onomatopees = {
				messages.getString("Onomatopee1"),
				messages.getString("Onomatopee2"),
				messages.getString("Onomatopee3"),
				messages.getString("Onomatopee4"),
				messages.getString("Onomatopee5"),
				messages.getString("Onomatopee6"),
				messages.getString("Onomatopee7"),
				messages.getString("Onomatopee8"),
				messages.getString("Onomatopee9"),
				messages.getString("Onomatopee10"),
				messages.getString("Onomatopee11"),
				messages.getString("Onomatopee12"),
				messages.getString("Onomatopee13")
		};

		// A new exclamation is picked on every repaint from the 13 message keys.
		int idx = (int)Math.floor (onomatopees.length*Math.random());

		String message = onomatopees[idx]+"! "
							+  messages.getString("UneVieEnMoins");

		FontMetrics fm = g.getFontMetrics();
		int length = fm.stringWidth(message);
		g.setColor(boites_dialogues);
		// The box is centred on x 300, the middle of the 600 px field, with 10 px of margin on
		// each side of the text.
		g.fillRect (300-length/2-10, 175, length+20, 40);
		g.setColor(Color.black);
		g.drawRect (300-length/2-10, 175, length+20, 40);
		g.drawString (message, 300-length/2, 200);
		g.setColor(Color.gray);
	}

	public void affichePlaqueNiveau (Graphics g) {
		String message = messages.getString("Niveau")+" "+(niveaucourant+1);
		String intitule = leniveau.getIntitule();
		FontMetrics fm = g.getFontMetrics();
		int length1 = fm.stringWidth(message);
		int length2 = fm.stringWidth(intitule);

		g.setColor(boites_dialogues);
		// The box width follows the level title on the second line, with both lines centred at x
		// 300.
		g.fillRect (300-length2/2-10, 175, length2+20, 50);
		g.setColor(Color.black);
		g.drawRect (300-length2/2-10, 175, length2+20, 50);
		g.drawString (message, 300-length1/2, 195);
		g.drawString (intitule, 300-length2/2, 215);

		g.setColor(Color.gray);
	}

	public void afficheFinDePartie (Graphics g) {
		int length;
		// A game started at level 1 that reached 50 points gets a taller box with two extra lines;
		// the width always follows the fourth message.
		if (niveaudepart == 1 && score >= 50) { // boîte agrandie pour les messages supplémentaires
			length = 150;
		}
		else {
			length = 100;
		}

		String message1 = messages.getString("FinDePartieMsg1");
		String message2 = messages.getString("FinDePartieMsg2")+" : "+score;
		String message3 = messages.getString("FinDePartieMsg3");
		String message4 = messages.getString("FinDePartieMsg4");
		String message5 = messages.getString("FinDePartieMsg5");

		FontMetrics fm = g.getFontMetrics();
		int length1 = fm.stringWidth(message1);
		int length2 = fm.stringWidth(message2);
		int length3 = fm.stringWidth(message3);
		int length4 = fm.stringWidth(message4);
		int length5 = fm.stringWidth(message5);

		g.setColor(boites_dialogues);
		g.fillRect (300-length4/2-10, 150, length4+20, length);
		g.setColor(Color.black);
		g.drawRect (300-length4/2-10, 150, length4+20, length);
		g.drawString (message1, 300-length1/2, 180);
		g.drawString (message2, 300-length2/2, 210);
		g.drawString (message3, 300-length3/2, 240);

		if (niveaudepart == 1 && score >= 50) { // messages supplémentaires
			g.drawString (message4, 300-length4/2, 260);
			g.drawString (message5, 300-length5/2, 280);
		}

		g.setColor(Color.gray);
	}

	public void affichePause (Graphics g) {
		String message1 = messages.getString("Pause");
		String message2 = messages.getString("FinPause");

		FontMetrics fm = g.getFontMetrics();
		int length1 = fm.stringWidth(message1);
		int length2 = fm.stringWidth(message2);

		g.setColor(boites_dialogues);
		// The box width follows the second line, with both lines centred at x 300.
		g.fillRect (300-length2/2-10, 175, length2+20, 50);
		g.setColor(Color.black);
		g.drawRect (300-length2/2-10, 175, length2+20, 50);
		g.drawString (message1, 300-length1/2, 195);
		g.drawString (message2, 300-length2/2, 215);
		g.setColor(Color.gray);
	}

	public void affichePresentation (Graphics g) {
		// The title screen is drawn into tmpImage and copied to the screen in one draw at the end.
		tmpG.setColor (Color.white);
		tmpG.fillRect (0, 0, getSize().width, getSize().height);
		int i;

		// cadre : superpommes dans les coins et serpents sur les bords
		tmpG.drawImage (superpomme, 0, 0, this);
		tmpG.drawImage (superpomme, 590, 0, this);
		tmpG.drawImage (superpomme, 0, 410, this);
		tmpG.drawImage (superpomme, 590, 410, this);

		tmpG.drawImage (gueule_d, 580, 0, this);
		tmpG.drawImage (gueule_g, 10, 410, this);
		tmpG.drawImage (gueule_b, 590, 400, this);
		tmpG.drawImage (gueule_h, 0, 10, this);

		for (i=10; i<580; i=i+10)
		{
			tmpG.drawImage (corps, i, 0, this);
		}
		for (i=20; i<590; i=i+10)
		{
			tmpG.drawImage (corps, i, 410, this);
		}

		for (i=20; i<410; i=i+10)
		{
			tmpG.drawImage (corps, 0, i, this);
		}
		for (i=10; i<400; i=i+10)
		{
			tmpG.drawImage (corps, 590, i, this);
		}

		tmpG.drawImage (pingus, 10, 10, this); // pingus :-)
		tmpG.drawImage (pingus, 510, 10, this);
		tmpG.drawImage (pingus, 10, 350, this);
		tmpG.drawImage (pingus, 510, 350, this);

		tmpG.drawImage (sneaky, 105, 110, this); // sneaky

		// titre
		tmpG.drawImage (titreImage, 147, 10, this);

		FontMetrics fm = tmpG.getFontMetrics();
		tmpG.setColor(Color.black);
		String message = "(Yet Another) Snake Game";
		int length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 110);
		message = "©"+" Jean Exemple 2002-2003";
		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 135);
		message =  "contact@zsnake.example - www.zsnake.example";
		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 150);

		if (itemMenu == 1) {
			message = "====> "+messages.getString("Langage")+" <====";
		} else {
			message = messages.getString("Langage");
		}
		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 180);
		message = messages.getString("Langue");
		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 200);

		if (itemMenu == 2) {
			message = "====> "+messages.getString("PresentationMsg2")+" : "+niveaudepart+" <====";
		} else {
			message = messages.getString("PresentationMsg2")+" : "+niveaudepart;
		}
		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 220);

		// un bitmap du niveau de départ
		tmpG.drawImage (miniatures[niveaudepart-1], 270, 230, this);

		if (itemMenu == 3) {
			message = "====> "+messages.getString("PresentationMsg3")+" <====";
		} else {
			message = messages.getString("PresentationMsg3");
		}
		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 290);
		// Each difficulty gets its own label and text colour, from green for the easiest to dark
		// red for the hardest.
		switch (difficulte) {
			case 0:
				message = messages.getString("Difficulte1");
				tmpG.setColor(new Color(50, 200, 50));
				break;
			case 1:
				message = messages.getString("Difficulte2");
				tmpG.setColor(new Color(50, 150, 0));
				break;
			case 2:
				message = messages.getString("Difficulte3");
				tmpG.setColor(Color.blue);
				break;
			case 3:
				message = messages.getString("Difficulte4");
				tmpG.setColor(new Color(255, 100, 0));
				break;
			case 4:
				message = messages.getString("Difficulte5");
				tmpG.setColor(Color.red);
				break;
			case 5:
				message = messages.getString("Difficulte6");
				tmpG.setColor(new Color(155, 0, 0));
				break;
		}

		length = fm.stringWidth(message);
		tmpG.drawString (message, 300-length/2, 310);
		tmpG.setColor(Color.black);

		// easter egg
		if ( ee_a && ee_h && ee_r ) {
			tmpG.drawImage (coincoin, 220, 170, this);

			message = "Salut à l'Équipe Alpha et à l'Équipe Bêta!";
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 360);
			message = "Hello à Alice, Bruno, Claire, David, Emma, Félix, Gina, Hugo,";
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 380);
			message = "Inès, Jules, Karl, Léa, Marc";
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 400);
		}
		else {
			message = messages.getString("PresentationMsg4");
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 340);
			message = messages.getString("PresentationMsg5");
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 360);
			message = messages.getString("PresentationMsg6");
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 380);
			message = messages.getString("PresentationMsg7");
			length = fm.stringWidth(message);
			tmpG.drawString (message, 300-length/2, 400);
		}
		g.drawImage (tmpImage, 0, 0, this);
	}

	/**
	 * Setting animation to null ends run's outer loop, so the thread finishes.
	 */
	public void destroy () {
		tmpG.dispose();
		commenceJeu = false;
		animation = null;
	}

}
