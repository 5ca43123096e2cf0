// Starts the stand-ins for the game's servers together on loopback: the game server (port 8643) and the
// profile server, the HTTP backend (port 8642). Runs until killed.
package standin;

public class StandIns {

    public static void main(String[] args) throws Exception {
        int gamePort = new GameServerStandIn(8643).start();
        int profilePort = new ProfileServerStandIn(8642, "127.0.0.1:" + gamePort).start();
        System.out.println("Game server stand-in on 127.0.0.1:" + gamePort
                + ", profile server stand-in on 127.0.0.1:" + profilePort);
        System.out.println("Run the app with -Dmw.server=http://127.0.0.1:" + profilePort);
        Thread.currentThread().join();
    }
}
