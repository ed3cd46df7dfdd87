/*
 * Listens on a server socket and passes each accepted connection to its own SigPacketHandler
 * thread, together with the shared DesktopSignaling and the SIP flag. The constructor opens the
 * socket and reports the bound port to DesktopSignaling before run() can start. killServer() stops
 * the accept loop from another thread.
 */
package cnrg.itx.signal;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * <p>Title: ITX</p> <p>Description: ITX thread responsible for all incoming
 * requests </p>
 */

class DesktopSignalingServer extends Thread {
  private ServerSocket recvSock = null;
  private int myPort = -1;
  private Socket rcvS = null;
  private int rNum = 0;
  private SigPacketHandler mySPH = null;
  private DesktopSignaling myDS = null;
  private boolean running = true;
  private boolean useSIP = false;

  public void killServer() {
    // The flag is cleared before the close, so when the close makes accept() throw, run() finds it
    // false and leaves its loop.
    this.running = false;
    try {
      System.out.println("killServer is closing the socket...");
      recvSock.close();
      System.out.println("socket closed.");
    }
    catch (IOException e) {
      System.out.println("DesktopSignalingServer thread shut down by the user...");
    }
  }

  public DesktopSignalingServer(DesktopSignaling ds) throws DesktopSignalingServerException {
    this(ds, 0);
  }

  public DesktopSignalingServer(DesktopSignaling ds, boolean useSIP) throws DesktopSignalingServerException {
    this(ds);
    // The delegated constructor runs first, so the socket is already open and its port reported
    // before this flag is stored.
    this.useSIP = useSIP;
  }

  public DesktopSignalingServer(DesktopSignaling ds, int port) throws DesktopSignalingServerException {
    myDS = ds;
    // Open socket on the given port (0 picks any free port)
    try {
      // Allows up to 20 pending connections. With port 0 the system picks a free port, which
      // getLocalPort() then reveals.
      recvSock = new ServerSocket(port, 20);
      myPort = recvSock.getLocalPort();
      myDS.setServerPort(myPort);
      System.out.println("DesktopSignalingServer listening on port-> " + myPort + "\n");
    }
    catch (IOException e) {
      throw new DesktopSignalingServerException("DesktopSignalingServer failed to open a socket on port " + port + ": " + e);
    }
  }

  /**
   * Loops until killServer() is called.  Waits for a connection to arrive.
   * Spawns a thread to handle the request.
   */
  public void run() {
    while (this.running) {
      try {
        System.out.println("Ready to accept requests...");
        rcvS = recvSock.accept();
        // Reads on the accepted socket time out after DesktopSignaling.TIMEOUT.
        rcvS.setSoTimeout(DesktopSignaling.TIMEOUT);
        System.out.println("Received something...");
        rNum++;
        mySPH = new SigPacketHandler(rcvS, rNum, myDS, this.useSIP);
        mySPH.start();
      }
      catch (SocketException ce) {
      }
      catch (IOException e) {
      }
    }
    System.out.println("DesktopSignalingServer Thread exiting on Port: " + myPort);
  }
}
