package cnrg.itx.signal;

import cnrg.itx.datax.Connection;
import cnrg.itx.datax.DataException;
import cnrg.itx.datax.PropertiesCollection;
import cnrg.itx.ds.Location;
import cnrg.itx.ds.UserID;
import cnrg.itx.signal.SignalEvent.DialSignalEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * <p>Title: ITX</p>
 *
 * <p>Description: Thread responsible for dialing a user / sending an InvitePacket
 * </p>
 *
 */

class DialThread extends Thread {
  private UserID myDestUID = null;
  private Location myDestAdd = null;
  private Connection myC = null;
  private InvitePacket myIP = null;
  private SignalConnectionObserver myApp = null;
  private SignalConnection mySC = null;
  private DesktopSignaling myDS = null;
  private Socket sendSock = null;
  private boolean flag = true;
  private Long seq = null;

  /**
   * Sends a SigPacket on an existing and connected socket
   * @param pkt A SigPacket that will be sent
   * @throws ConnectException
   */
  private void sendPacket(SigPacket pkt, Socket sock) throws ConnectException {
    if (sock == null) {
      throw new ConnectNullSocketException("Error:  Cannot send packets on a null socket!\n");
    }
    else{
      try {
        DataOutputStream EDOS = new DataOutputStream(sock.getOutputStream());
        ObjectOutputStream ObjOut = new ObjectOutputStream(EDOS);
        if (pkt != null)
          ObjOut.writeObject(pkt);
        else
          throw new ConnectNullObjectSentException("Error: Null object being sent to peer");
        ObjOut.flush();
      }
      catch (IOException e) {
        throw new ConnectException("Cannot send to " + sock.getInetAddress() + ":" + sock.getPort() + ": " + e);
      }
      System.out.println("Sent SigPacket on connected socket\n");
    }
  }

  /**
   * Constructor stores the parameters for later use in run().
   */
  public DialThread(UserID destUID, Location destLoc, Connection c,
                    SignalConnectionObserver app, SignalConnection sc, DesktopSignaling ds) {
    myDestUID = destUID;
    myDestAdd = destLoc;
    myC = c;
    myApp = app;
    mySC = sc;
    myDS = ds;
  }

  /**
   * Creates a new socket connection and sends the SigPacket on it.  Then
   * returns to the calling function, with the send socket open so another
   * SigPacket can be sent or received.
   *
   * @param pkt A SigPacket
   * @param address A String containing the IP address
   * @param port An int containing the port number
   * @return A boolean indicating the success of the send
   * @throws ConnectException
   */
  private boolean sendNewPacket(SigPacket pkt, String address, int port) throws
      ConnectException {
    InetAddress destAdd = null;
    try {
      destAdd = InetAddress.getByName(address);
    }
    catch (UnknownHostException e) {
      throw new ConnectFailedToOpenSocketException("Cannot resolve " + address + ": " + e);
    }
    try {
      sendSock = new Socket(destAdd, port);
      sendSock.setSoTimeout(DesktopSignaling.TIMEOUT);
      DataOutputStream EDOS = new DataOutputStream(sendSock.getOutputStream());
      ObjectOutputStream ObjOut = new ObjectOutputStream(EDOS);
      if (pkt != null)
        ObjOut.writeObject(pkt);
      else
        throw new ConnectNullObjectSentException("Error: Null object being sent to peer");
      ObjOut.flush();
    }
    catch (IOException e) {
      try {
        if (sendSock != null)
          sendSock.close();
      }
      catch (IOException be) {
        be.printStackTrace();
      }
      throw new ConnectFailedToOpenSocketException("Socket connection to " + destAdd +
                                                   ":" + port + " failed.");
    }
    System.out.println("Sent SigPacket to " + address + ":" + port + "\n");
    return true;
  }

  /**
   * Creates a new socket and tries a complete dial sequence.  That is, sends an
   * InvitePacket, waits for a reply, and sends a response to that reply, which
   * is always a confirm.
   * @param destUID
   * @param destLoc
   * @param c
   * @return
   * @throws ConnectException
   */
  private int tryDialSequence(UserID destUID, Location destLoc, Connection c) throws
      ConnectException {
    Long peerSeq = null;
    System.out.println("Dial-> Source: " + myDS.myUID.toString() + " & Dest: " +
                       myDestUID.toString());
    myIP = new InvitePacket(myDS.myUID, myDS.myLoc, myDS.myDesc, SignalID.DIAL);
 	PropertiesCollection co = c.getProperties();
 	myIP.setPropertiesCollection(co);
    myIP.setDestination(destUID);
    sendNewPacket(myIP, destLoc.getIP(), destLoc.getPort());
    try {
      myIP = (InvitePacket) waitForPacket(sendSock);
    }
    catch (InterruptedIOException ioe) {
      try {
        sendSock.close(); //The socket has timed out, so close it
      }
      catch (IOException be) {
        be.printStackTrace();
      }
      return SignalID.TIMEOUT;
    }
    try {
      if (myIP != null && myIP.isResultPacket()) {
        if (myIP.wasAccepted()) {
          PropertiesCollection peer = myIP.getPropertiesCollection();
          c.setPeerProperties(peer);
          peerSeq = myIP.getIDNumber();
          mySC.setConnection(c);
          mySC.setIP(myDestAdd.getIP());
          mySC.setPort(destLoc.getPort());
          synchronized (myDS) {
            seq = new Long(myDS.myConnSeqNumber);
            myDS.myConnSeqNumber++;
          }
          mySC.setSeqNumber(seq);
          mySC.setPeerSeqNumber(peerSeq);
          myDS.myConnectionList.put(seq, mySC);
          myIP.confirm();
          myIP.setPacketType(SignalID.CONFIRM);
          myIP.setIDNumber(seq);
          try {
            sendPacket(myIP, sendSock);
          }
          catch (ConnectException e) {
            myDS.myConnectionList.remove(seq); //The peer never had the confirm
            sendSock.close();
            throw e;
          }
          sendSock.close(); //Confirm was sent so the socket is no longer needed
          return SignalID.ACCEPT;
        }
        else if (myIP.wasRejected()) {
          sendSock.close(); //Connection was rejected so the socket is no longer needed
          return SignalID.REJECT;
        }
        else if (myIP.wasBusy()) {
          sendSock.close(); //Destination was busy so the socket is no longer needed
          return SignalID.BUSY;
        }
      }
      else {
        sendSock.close(); //Reply was not a result packet
        return SignalID.INVALID;
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (DataException e) {
      e.printStackTrace();
    }

    try {
      sendSock.close(); //Unexpected reply from the peer, so the socket is no longer needed
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return SignalID.INVALID; //Unexpected reply from the peer


  }

  /**
   * Cleanup for the call.  A running Dial is often cancelled by the user before
   * the call is complete so the socket must be closed from here.
   */

  public void cleanup() {
    this.flag = false;
    try {
      if (sendSock != null) {
        sendSock.close();
      }
      else {
        System.out.println("Socket is null.");
      }
    }
    catch (IOException e) {
      System.out.println(
          "Dialer Thread interrupted by user.  Aborting call...");
    }

    System.out.println("Dial Thread Cleanup complete.");
  }

  /**
   * Waits for a packet to arrive on the specified Socket and returns
   * the packet
   * @param sock Socket to receive the packet on
   * @return SigPacket
   * @throws InterruptedIOException
   */
  private SigPacket waitForPacket(Socket sock) throws InterruptedIOException {
    ObjectInputStream ObjInStr = null;
    SigPacket incomingSigPkt = null;
    try {
      DataInputStream DInStr = new DataInputStream(sock.getInputStream());
      ObjInStr = new ObjectInputStream(DInStr);
      ObjInStr.setObjectInputFilter(SigPacket.FILTER);
      incomingSigPkt = (SigPacket) ObjInStr.readObject();
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    catch (InvalidClassException e) {
      e.printStackTrace(); //A class no SigPacket carries, refused by the filter
    }
    catch (InterruptedIOException ioe) {
      try {
        sendSock.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      throw ioe;
    }
    catch (IOException e) {
      throw new InterruptedIOException(
          "Socket at destination has been closed.  Trying next item on list.\n");
    }
    return incomingSigPkt;
  }

  /**
   * Executes the dial by calling tryDialSequence
   */
  public void run() {
    int dialResult = 0;

    if (flag) {
      try {
        dialResult = tryDialSequence(this.myDestUID, myDestAdd, myC);

      }
      catch (ConnectException ce) {
        ce.printStackTrace();
        myC.close();
        mySC.setCurrentState(SignalConnection.IDLE);
        myApp.onError(ce);
        return;
      }

      switch (dialResult) {
        case SignalID.ACCEPT:
          mySC.setCurrentState(SignalConnection.CONNECTED);
          myDS.myConnectionList.put(seq, mySC);
          DialSignalEvent dse = new DialSignalEvent(myIP, mySC, myDestAdd);
          myApp.onAccept(dse);
          mySC.startKeepAlive(myDS);
          break;
        case SignalID.REJECT:
          myC.close();
          mySC.setCurrentState(SignalConnection.IDLE);
          dse = new DialSignalEvent(myIP, mySC, myDestAdd);
          myApp.onReject(dse);
          break;
        case SignalID.BUSY:
          myC.close();
          mySC.setCurrentState(SignalConnection.IDLE);
          dse = new DialSignalEvent(myIP, mySC, myDestAdd);
          myApp.onBusy(dse);
          break;
        case SignalID.TIMEOUT:
          myC.close();
          mySC.setCurrentState(SignalConnection.IDLE);
          dse = new DialSignalEvent(myIP, mySC, myDestAdd);
          myApp.onTimeout(dse);
          break;
          case SignalID.INCOMPATIBLE:
              myC.close();
              mySC.setCurrentState(SignalConnection.IDLE);
              dse = new DialSignalEvent(myIP, mySC, myDestAdd);
              myApp.onIncompatible(dse);
              break;
        case SignalID.INVALID:
          myC.close();
          mySC.setCurrentState(SignalConnection.IDLE);
          dse = new DialSignalEvent(myIP, mySC, myDestAdd);
          myApp.onInvalid(dse);
          break;
        default:
          break;
      }
    }
    System.out.println("Dialer Thread exiting for user: " +
                       myDestUID.toString());
  }
}
