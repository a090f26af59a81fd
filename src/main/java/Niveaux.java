/*
 * Builds every level from the resource Niveaux.txt, where each level is 40 lines of 60 characters
 * followed by one separator line. '0' is empty, '1' is a border and '2' is sterile ground. Slot
 * noniveaualeat is skipped while reading and is filled by creeNiveauAleat instead. Level names
 * come from the bundle keys nomNiveau1 and up.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

public class Niveaux
{
  int nbNiveaux=22;
  int noniveaualeat=8;
  Niveau[] niveau = new Niveau[nbNiveaux];
  /**
   * Indexed [level][column][row], matching the 60-character lines read 40 times per level.
   */
  Case[][][] tab = new Case[nbNiveaux][60][40];

  public Niveaux(URL recup,ResourceBundle bo) throws IOException
  {
    int noniveau=0,noligne=0;
    String ligne="";
    String nomniveau;
    BufferedReader fichier=null;
    try
    {
      fichier = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("Niveaux.txt")));
    }
    catch(Exception e)
    {
      System.out.println(bo.getString("ErreurLectureFichierNiveaux"));
    }

    while(ligne != null)
    {
      // File levels skip the random slot, so the ninth level in the file lands in slot 9 and takes
      // key nomNiveau10.
      if(noniveau==noniveaualeat)noniveau++;
      nomniveau=bo.getString(new StringBuffer("nomNiveau").append(noniveau+1).toString());

      for(noligne=0;noligne<40;noligne++)
      {
        ligne=fichier.readLine();
        for(int nbcaractere=0;nbcaractere<60;nbcaractere++)
        {
          tab[noniveau][nbcaractere][noligne]=new Case(nbcaractere,noligne);
          // Any other character leaves the new Case with every flag false, the same as '0'.
          if(ligne.charAt(nbcaractere) == '0')
            tab[noniveau][nbcaractere][noligne].setRien();
          else
            if(ligne.charAt(nbcaractere) == '1')
              tab[noniveau][nbcaractere][noligne].setBord();
            else
              if(ligne.charAt(nbcaractere) == '2')
                tab[noniveau][nbcaractere][noligne].setSterile();
        }
      }

      niveau[noniveau]=new Niveau(nomniveau,tab[noniveau]);

      // Reads the separator line; a null here ends the loop, so the file must end right after a
      // level's 40 lines.
      ligne=fichier.readLine();
      noniveau++;
    }

    fichier.close();
    //Creation d'un niveau aléatoire (ligne 9... ou presque)
    creeNiveauAleat(noniveaualeat);
    niveau[noniveaualeat]=new Niveau(bo.getString("nomNiveau9"),tab[noniveaualeat]);
  }

  public void creeNiveauAleat(int noniveau)
  {
    int nombrebord=0,cpt=0;

    // floor(random*30) gives 0 to 29, so redrawing below 20 yields 20 to 29 borders.
    while(nombrebord<20)
      nombrebord=(int)Math.floor(Math.random()*30);

    for(int col=0;col<60;col++)
      for(int lig=0;lig<40;lig++)
      {
        tab[noniveau][col][lig]=new Case(col,lig);
        tab[noniveau][col][lig].setRien();
      }

    while(cpt<nombrebord)
    {
      // x stays at most 58 and y at most 38, so the last column and row never get random borders.
      int x=(int)Math.floor(Math.random()*59),y=(int)Math.floor(Math.random()*39);
      // Row 2 is excluded, and already-bordered cells are retried, so exactly nombrebord distinct
      // cells become borders.
      if(!(tab[noniveau][x][y].getBord() || y==2))
      {
        tab[noniveau][x][y].setBord();
        cpt++;
      }
    }
  }

  public Niveau getNiveau(int nb)
  {
    return niveau[nb];
  }

  public int getNbNiveaux()
  {
    return nbNiveaux-2;
  }

  //pour i18n
  public void setIntitulesNiveaux(ResourceBundle bo)
  {
    // Every slot is renamed, so all 22 must be filled. Slot 8 again gets key nomNiveau9.
    for(int num=0;num<nbNiveaux;num++)
      niveau[num].setIntitule(bo.getString(new StringBuffer("nomNiveau").append(num+1).toString()));
  }
}
