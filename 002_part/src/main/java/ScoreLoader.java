import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends a ranking result to the score server over HTTP and hands the server's answer, or an
 * error text when the connection fails, to the menu canvas. The server's base address is the
 * app property Score-Server of the game's JAD.
 */
public class ScoreLoader implements Runnable {

    private GameController game;
    private String path;

    public ScoreLoader(GameController game, String path) {
        this.game = game;
        this.path = path;
    }

    public void run() {
        String answer;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(FoofaMidlet.instance.getAppProperty("Score-Server") + path);
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                bytes.write(b);
            in.close();
            answer = new String(bytes.toByteArray(), "UTF-8").trim();
        } catch (Exception e) {
            answer = "ERR/" + e.toString();
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (Exception e) {
            }
        }
        game.menu.setResult(answer);
    }
}
