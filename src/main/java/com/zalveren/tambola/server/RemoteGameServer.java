/*
 * Maintains one client connection to a remote game server and exchanges JSON requests and
 * responses with it. connect builds a fresh SimpleClient and logs in to a host and port taken from
 * the argument or from serverInfo. sendRequest turns an opcode and payload into "OPCODE@@@{json}"
 * text, gzip-compresses it and sends it. Incoming bytes reach SimpleCallbacks.receivedMessage, are
 * decompressed by decodeString and passed to ServerMessage and the listener. connect, disconnect
 * and isConnected hold synchLock while they read or replace simpleClient. The parseServerMessage
 * methods turn a session payload into a chat notification.
 */
package com.zalveren.tambola.server;

import com.mw.commonutils.MWActivity;
import com.zalveren.tambola.PlayerInfo;
import com.zalveren.tambola.TicketType;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.components.Player;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.GameMessage;
import com.zalveren.tambola.utils.SequenceIdGenerator;
import com.sun.sgs.client.ClientChannel;
import com.sun.sgs.client.ClientChannelListener;
import com.sun.sgs.client.simple.SimpleClient;
import com.sun.sgs.client.simple.SimpleClientListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.PasswordAuthentication;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteGameServer extends GameServer
{

  /**
   * Used both to encode outgoing text and to decode incoming text, so both ends must use the same
   * charset.
   */
  public static final String MESSAGE_CHARSET = "UTF-8";

  public static final String OPCODE_PROPERTY = "op";
  public static final String OPCODE_GETCHAT="OP_GET_CHAT";
  public static final String OPCODE_SENDCHAT="OP_SEND_CHAT";
  public static final String OPCODE_GAMESTATE="OP_GAME_STATE";
  /**
   * Fallback returned by getRdsServerHost when reading serverInfo throws.
   */
  public static final String DEFAULT_HOST="192.168.2.221";
  public static final String DEFAULT_PORT="1541";


  /**
   * Keys of the Properties handed to SimpleClient.login in connect.
   */
  public static final String HOST_PROPERTY = "host";
  public static final String PORT_PROPERTY = "port";

  /**
   * Source of the login host and port, which the two getters read; if a read throws, the getters
   * use the defaults.
   */
  RdsServerInfo serverInfo;

  /**
   * Base login name, and the id compared with "p2" to tell which side of a session is the local
   * player.
   */
  final String playerId;

  /**
   * Receives connection events, channel joins, raw outgoing requests and parsed responses; many
   * paths call it without a null check.
   */
  public GameServerListener callback = null;

  private SimpleClient simpleClient = null;
  private SimpleCallbacks simpleCallbacks = null;

  /**
   * Replaced on every channel join; detached again by setCallback(null) and disconnect.
   */
  public RemoteChannelListener latestChannelListener = null;
  
  private FailedMessagesSender failedMessagesSender =null;
  
public int serverType=-1;

  private  String msgid = "";

 /**
  * Guards the replacement and reads of simpleClient in connect, disconnect and isConnected.
  */
 public Object synchLock = null;

  /**
   * Creates a client and listener but does not log in; connect replaces both before logging in.
   */
  protected RemoteGameServer(String playerId, RdsServerInfo rdsServerInfo, int serverType)
  {
    super();
    this.playerId = playerId;
    this.serverInfo = rdsServerInfo;
    this.serverType=serverType;
    this.synchLock = new Object();
    
    simpleCallbacks = new SimpleCallbacks();
    simpleClient = new SimpleClient(simpleCallbacks);
  }

  protected String getRdsServerHost()
  {
    // Any exception from serverInfo, including a null serverInfo, leaves the default in place.
    String host = DEFAULT_HOST;
    try
    {
      host = this.serverInfo.getHost();
    }
    catch (Exception e)
    {
    }
    return host;
  }

  protected String getRdsServerPort()
  {
    String port = DEFAULT_PORT;
    try
    {
      port = this.serverInfo.getPort();
    }
    catch (Exception e)
    {
    }
    return port;
  }

  @Override
  public GameServerListener getCallback()
  {
    return this.callback;
  }

  @Override
  public void setCallback(GameServerListener callback)
  {
    this.callback = callback;
    // Clearing the callback also detaches it from the latest channel listener, so channel traffic
    // stops reaching the old listener.
    if (callback == null)
    {
      try
      {
        if (this.latestChannelListener != null)
          this.latestChannelListener.setCallback(null);
      }
      catch (Exception e)
      {
        ErrorHandler.handleException(e);
      }
    }
  }

  @Override
  public boolean isConnected()
  {
    synchronized (synchLock) {
      // After disconnect the client is null, which reports as not connected.
      return (simpleClient == null ? false : simpleClient.isConnected());
    }
  }


  @Override
  public void connect(String server) throws GameServerException
  {
    try
    {

      synchronized (synchLock) {
		// Every call replaces the client and listener, so the connected check below runs on the
		// new client.
		simpleCallbacks = new SimpleCallbacks();
        simpleClient = new SimpleClient(simpleCallbacks);
        if (!simpleClient.isConnected())
        {
          String host = "";
          String port = "";
          Properties connectProps = new Properties();
          // A value such as "h:1541" splits into two parts and is used directly; "h" or "a:b:c"
          // has a different part count and falls back to serverInfo.
          if (server != null && server.length() > 0)
          {
            try
            {
              String[] s = server.split(":");
			  if(s.length == 2) {
            	host=s[0];
            	port=s[1];
				// Recorded so loginFailed and disconnected can report the "host:port" they tried.
				connectedToHost = host;
				connectedToPort = port;
			  }else {
				host = getRdsServerHost();
              	port = getRdsServerPort();
				connectedToHost = host;
				connectedToPort = port;
			  }
            }
            catch (Throwable e)
            {
				host = getRdsServerHost();
              port = getRdsServerPort();
				connectedToHost = host;
				connectedToPort = port;
				
              ErrorHandler.handleException(e);
            }
          }
          else
          {
            host = getRdsServerHost();
            port = getRdsServerPort();
            connectedToHost = host;
			connectedToPort = port;
          }

          connectProps.put(HOST_PROPERTY, host);
          connectProps.put(PORT_PROPERTY, port);
          // The outcome is reported later through loggedIn or loginFailed on SimpleCallbacks.
          simpleClient.login(connectProps);
          
        }
        // Copies the shared counter; getPasswordAuthentication also increments it and stores it
        // here when login asks for credentials.
        this.simpleCallbacks.connectionId=MWActivity.lastConnectionId;
 		
      }
    }
    catch (IOException e)
    {
      throw new GameServerException(e);
    }
    catch (Exception e)
    {
      throw new GameServerException(e);
    }
  }

  @Override
  public void disconnect() throws GameServerException
  {
    try
    {
      // Holding the lock keeps connect from replacing the client while it is being logged out.
      synchronized (synchLock) {


        if (simpleClient != null)
        {
          try
          {
            // Throws if no channel was ever joined; the empty catch lets logout continue.
            this.latestChannelListener.setCallback(null);
          }
          catch (Exception e)
          {
          }
          if (simpleClient.isConnected())
            simpleClient.logout(false);
          // With the client null, isConnected returns false and sendRequest returns early until
          // the next connect.
          simpleClient=null;
          simpleCallbacks = null;
        }

      }
    }
    catch (Exception e)
    {
      throw new GameServerException(e);
    }
  }

  /**
   * Bridges SimpleClient events to the outer callback, passing the outer server so the listener
   * knows the source.
   */
  public class SimpleCallbacks implements SimpleClientListener
  {
 /**
  * Number of the connection this listener logged in with; -1 until set.
  */
 public int connectionId=-1;
 
    @Override
    public void loggedIn()
    {
      // With no callback registered, the event is dropped.
      if (callback != null)
        callback.connected(RemoteGameServer.this, this);

    }

    @Override
    public void loginFailed(String reason)
    {
      if (callback != null)
        callback.connectionFailed(RemoteGameServer.this, reason, connectedToHost + ":" +connectedToPort);

    }

    @Override
    public void disconnected(boolean graceful, String reason)
    {
      if (callback != null)
        callback.disconnected(RemoteGameServer.this, reason, connectedToHost + ":" +connectedToPort);


    }

    @Override
    public void reconnected()
    {
    }

    @Override
    public void receivedMessage(ByteBuffer message)
    {
      try
      {

        // decodeString returns null for corrupt gzip data; the JSONObject constructor then throws
        // and the catch below logs it.
        String response = decodeString(message);
			  
			  try {
				  JSONObject jsonobj = new JSONObject(response);
				  // A response with status 1 and a "msg" value is a join failure: it goes only to
				  // joinFailed and stops there. Other responses, or text that isn't JSON, fall
				  // through.
				  if(jsonobj.getInt("status") == 1 && jsonobj.getString("msg") != null) {
					  //Join request fail
					  callback.joinFailed(jsonobj);
					  return;
				  }
			  }catch (Throwable e) {
					ErrorHandler.handleException(e);
			  }

	  
        // Every response that is not a join failure goes to ServerMessage; the listener also gets
        // the parsed JSON only when serverType is GAME_SERVER.
        ServerMessage.parseMessage(response);
		
			if(serverType==GameServer.GAME_SERVER) {
				JSONObject responseJson = new JSONObject(response);
				callback.responseJSON(responseJson);
			}

      }
      catch (Throwable e)
      {
		ErrorHandler.handleException(e);
      }

    }

    @Override
    public void reconnecting()
    {
    }

    @Override
    public ClientChannelListener joinedChannel(ClientChannel channel)
    {
      // A new listener is created for each joined channel and returned to SimpleClient so it
      // receives that channel's messages.
      latestChannelListener = new RemoteChannelListener(channel);
      callback.joinedChannel(channel, latestChannelListener);
      return latestChannelListener;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
    // Incremented on each credential request. For GAME_SERVER the count is appended to the id, so
    // id "p" with a count of 3 logs in as "p3"; other server types use the bare id.
    MWActivity.lastConnectionId++;
		String playerId=RemoteGameServer.this.playerId;
		if(serverType==GameServer.GAME_SERVER) {
			playerId=RemoteGameServer.this.playerId+MWActivity.lastConnectionId;
		} 
		// Writes through the outer field, which connect set to this listener before calling login.
		simpleCallbacks.connectionId=MWActivity.lastConnectionId;
      return new PasswordAuthentication(playerId, "guest".toCharArray());
    }

  }


  /**
   * Gzip-compresses the text as UTF-8. Null or empty text becomes one space so the payload is
   * never empty; on failure a zero-length buffer is returned.
   */
  protected static ByteBuffer encodeString(String s)
  {
    ByteArrayOutputStream bytes = null;
    GZIPOutputStream go = null;
    try
    {
      if (s == null || s.length() == 0)
        s = " ";
      bytes = new ByteArrayOutputStream();
      go = new GZIPOutputStream(bytes);
      go.write(s.getBytes(RemoteGameServer.MESSAGE_CHARSET));
      go.flush();
      // Closing writes the gzip trailer, which flush alone does not, so the bytes read next form a
      // complete stream.
      go.close();
      byte[] bts = bytes.toByteArray();
      return ByteBuffer.wrap(bts);
    }
    catch (Exception e)
    {
      ErrorHandler.handleException(e);
    }
    finally
    {
      // Repeated or failed closes are ignored; these streams hold only memory.
      try
      {
        bytes.close();
      }
      catch (Exception e)
      {
      }
      try
      {
        go.close();
      }
      catch (Exception e)
      {
      }
    }
    return ByteBuffer.wrap(new byte[]
      { });
  }

  /**
   * Reads all remaining bytes of buf, advancing its position, and gunzips them into text. Returns
   * null when decompression fails and "" when reading the buffer fails.
   */
  protected static String decodeString(ByteBuffer buf)
  {
    try
    {
      byte[] arr = new byte[buf.remaining()];
      buf.get(arr);
      String result = null;
      
      InputStream byteIn = null;
	    GZIPInputStream gzipIn = null;
		ByteArrayOutputStream byteOut = null;
		
       try
       {
       		byteIn = new ByteArrayInputStream(arr);
       	    gzipIn = new GZIPInputStream(byteIn);
			byteOut = new ByteArrayOutputStream();
        
		   // Reads in 6000-byte chunks until read returns -1, so messages of any length are
		   // accepted.
		   byte[] temp = new byte[6000];
           int bytesRead;
		   
			try {
				 while ((bytesRead = gzipIn.read(temp, 0, temp.length)) != -1) {
					 byteOut.write(temp, 0, bytesRead);
				 }
				 result = new String(byteOut.toByteArray(), MESSAGE_CHARSET);
			} catch (ZipException e) {
				ErrorHandler.handleException(e);
			}

       }
       catch (Exception e)
       {
          ErrorHandler.handleException(e);
       }
       finally
       {
          try
          {
               byteIn.close();
          }
          catch (Exception e)
          {
          }
          try
          {
               gzipIn.close();
          }
          catch (Exception e)
          {
          }
          try
          {
               byteOut.close();
          }
          catch (Exception e)
          {
          }
       }
       return result;
    }
    catch (Exception e)
    {
      ErrorHandler.handleException(e);
    }
    return "";
  }


  /**
   * Only a status of 0 passes; any other value throws, and getInt throws when "status" is missing.
   */
  protected void parseStatus(JSONObject payload) throws JSONException
  {
    int status = payload.getInt("status");
    if (status != 0)
    {
      throw new JSONException("Server response status in non negative.");
    }
  }

  @Override
  public void findPlayer() throws GameServerException
  {
  }

  @Override
  public void createGame(Player opponent) throws GameServerException
  {
  }

  @Override
  public void sendChatMessages() throws GameServerException
  {
  }

  @Override
  public void receiveChatMessages() throws GameServerException
  {
  }

  @Override
  public void sendSyncTimeMessage() throws GameServerException
  {
    // The payload carries only the "packetid" that sendRequest adds.
    JSONObject payload = new JSONObject();
    try
    {
      sendRequest("OP_SYNC_TIME", payload);
    }
    catch (GameServerException e)
    {
		ErrorHandler.handleException(e);
    }
    catch (Exception e)
    {
		ErrorHandler.handleException(e);
    }
  }

  @Override
  public void sendJoinChannelMessage(PlayerInfo pinfo, TicketType type, long ticketPrice, boolean privateRoom, String channelName) throws GameServerException
  {
    JSONObject payload = new JSONObject();
	
	// Only the three random ticket types map to a "type" value; any other type, or null, sends no
	// "type" field.
	if(type != null) {
		if (type == TicketType.Bingo_30_RANDOM)
		{
		  try
		  {
			payload.put("type", "TAMBOLA_30");
		  }
		  catch (Exception ex)
		  {
			ErrorHandler.handleException(ex);
		  }
		}
		else if (type == TicketType.Bingo_75_RANDOM)
		{
		  try
		  {
			payload.put("type", "TAMBOLA_75");
		  }
		  catch (Exception ex)
		  {
			ErrorHandler.handleException(ex);
		  }
		}
		else if (type == TicketType.Bingo_90_RANDOM)
		{
		  try
		  {
			payload.put("type", "TAMBOLA_90");
		  }
		  catch (Exception ex)
		  {
			ErrorHandler.handleException(ex);
		  }
		}
	}
	
	try
	{
	  // Each field has its own try, so one failure does not stop the rest. If pinfo is null, NAME,
	  // HIGHESTWORTH and IM are skipped but the request is still sent.
	  payload.put("invited", privateRoom);
	}
	catch (Exception ex)
	{
	  ErrorHandler.handleException(ex);
	}
	try
	{
	  payload.put("BET", ticketPrice);
	}
	catch (Exception ex)
	{
	  ErrorHandler.handleException(ex);
	}
	try
	{
	  payload.put("channel", channelName);
	}
	catch (Exception ex)
	{
	  ErrorHandler.handleException(ex);
	}
	try
	{
	  payload.put("NAME", pinfo.playername);
	}
	catch (Exception ex)
	{
	  ErrorHandler.handleException(ex);
	}
	try
	{
	  payload.put("HIGHESTWORTH", pinfo.highestWorth);
	}
	catch (Exception ex)
	{
	  ErrorHandler.handleException(ex);
	}
    try
    {
      payload.put("IM", pinfo.imgurl);
    }
    catch (Exception ex)
    {
	  ErrorHandler.handleException(ex);
    }
    try
    {
      // Send errors are logged here and not passed to the caller.
      sendRequest("JOIN", payload);
    }
    catch (GameServerException e)
    {
		ErrorHandler.handleException(e);
    }
    catch (Exception e)
    {
		ErrorHandler.handleException(e);
    }
  }

  /**
   * Returns without sending when there is no connected client. Adds "packetid" to the caller's
   * payload, so a "JOIN" request goes out as "JOIN@@@{...,"packetid":...}".
   */
  public void sendRequest(String opCode, JSONObject requestPayload) throws GameServerException
  {
    if (simpleClient == null || !simpleClient.isConnected())
      return;
    try
    {
      requestPayload.put("packetid", SequenceIdGenerator.generateNextId());
      
       String request = opCode + "@@@" + requestPayload.toString();
	   try {
		   if(callback != null) {
			   // getBoolean throws when "invited" is missing, and the catch swallows it, so
			   // setPrivate is called only for payloads that carry "invited".
			   callback.setPrivate(requestPayload.getBoolean("invited"));
		   }
	   } catch (Exception ex) {
	   	   ErrorHandler.handleException(ex);
	   }
		if(callback != null) {
			// The listener sees the request text before it is compressed.
			callback.rawRequest(request);
		}
      ByteBuffer buffer = encodeString(request);
      simpleClient.send(buffer);      
      
    }
    catch (Exception e)
    {
      throw new GameServerException(e);
    }
  }


    /**
     * Reads the nested "payload" object. The friend is p1 when the local playerId equals p2,
     * otherwise p2. Fields are filled only when "chat" is 1; otherwise an empty GameMessage is
     * returned.
     */
    public GameMessage parseServerMessage(GameBank gameBank, JSONObject payload)
    {
			GameMessage gameMessage = new GameMessage();
			try	{
				 JSONObject sessionsPayload = payload.getJSONObject("payload");
				 int isChatAvailable = 0;
				 String friendsRdsID = "";
				 String friendsImgUrl = "";
				 String friendsName = "Your Friend";
				 // The id is the current millisecond time followed by a random fraction.
				 String msgid = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
				 try {
						if (sessionsPayload.has("chat")) {
						   isChatAvailable = sessionsPayload.getInt("chat"); 
						}
				 } catch (Throwable e)
				 {
				 }
				
				 try {
					 if (sessionsPayload.has("p2") && sessionsPayload.has("p1")) {
					 	if(playerId.equals(sessionsPayload.getString("p2"))) {
							friendsRdsID = sessionsPayload.getString("p1"); 
						}else {
							friendsRdsID = sessionsPayload.getString("p2"); 
						}
					 }
				 } catch (Throwable e) {
				 }
				 
				 try {
					 if (sessionsPayload.has("p2imgurl") && sessionsPayload.has("p1imgurl")) {
					 	// Looking up "p2" throws when it is missing; the empty catch then keeps
					 	// the default image URL, and the name below keeps "Your Friend".
					 	if(playerId.equals(sessionsPayload.getString("p2"))) {
							friendsImgUrl = sessionsPayload.getString("p1imgurl"); 
						}else {
							friendsImgUrl = sessionsPayload.getString("p2imgurl"); 
						}
					 }
				 } catch (Throwable e) {  
				 }
				 
				 try {
					 if (sessionsPayload.has("p1dpname") && sessionsPayload.has("p2dpname")) {
					 	if(playerId.equals(sessionsPayload.getString("p2"))) {
							friendsName = sessionsPayload.getString("p1dpname"); 
						}else {
							friendsName = sessionsPayload.getString("p2dpname");
						}
					 }
				 } catch (Throwable e) {  
				 }
				 
				 if(isChatAvailable==1)
				 {
					 gameMessage.setTitle("CHAT");
					 gameMessage.setMessage("sent a message. Tap to see!");
					 gameMessage.setMsgId(msgid);
					 gameMessage.setRdsId(friendsRdsID);
					 gameMessage.setImageUrl(friendsImgUrl);
					 gameMessage.setName(friendsName);
					 gameMessage.setTimestamp(System.currentTimeMillis());
				 }
				 
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			return gameMessage;
	  
    }
	
	
	/**
	 * Same steps as the instance method, but compares against the given player instead of the
	 * playerId field.
	 */
	public static GameMessage parseServerMessage(GameBank gameBank, JSONObject payload,String player)
    {
			GameMessage gameMessage = new GameMessage();
			try	{
				 JSONObject sessionsPayload = payload.getJSONObject("payload");
				 int isChatAvailable = 0;
				 String friendsRdsID = "";
				 String friendsImgUrl = "";
				 String friendsName = "Your Friend";
				 String msgid = String.valueOf(System.currentTimeMillis())+String.valueOf(Math.random());
				 try {
						if (sessionsPayload.has("chat")) {
						   isChatAvailable = sessionsPayload.getInt("chat"); 
						}
				 } catch (Throwable e)
				 {
				 }
				 
				 try {
					 if (sessionsPayload.has("p2") && sessionsPayload.has("p1")) {
					 	if(player.equals(sessionsPayload.getString("p2"))) {
							friendsRdsID = sessionsPayload.getString("p1"); 
						}else {
							friendsRdsID = sessionsPayload.getString("p2"); 
						}
					 }
				 } catch (Throwable e) {
				 }
				
				 try {
					 if (sessionsPayload.has("p2imgurl") && sessionsPayload.has("p1imgurl")) {
					 	if(player.equals(sessionsPayload.getString("p2"))) {
							friendsImgUrl = sessionsPayload.getString("p1imgurl"); 
						}else {
							friendsImgUrl = sessionsPayload.getString("p2imgurl"); 
						}
					 }
				 } catch (Throwable e) {
				 }
				 
				 try {
					 if (sessionsPayload.has("p1dpname") && sessionsPayload.has("p2dpname")) {
					 	if(player.equals(sessionsPayload.getString("p2"))) {
							friendsName = sessionsPayload.getString("p1dpname"); 
						}else {
							friendsName = sessionsPayload.getString("p2dpname");
						}
					 }
				 } catch (Throwable e) {  
				 }
				 
				 if(isChatAvailable==1)
				 {
					 gameMessage.setTitle("CHAT");
					 gameMessage.setMessage("sent a message. Tap to see!");
					 gameMessage.setMsgId(msgid);
					 gameMessage.setRdsId(friendsRdsID);
					 gameMessage.setImageUrl(friendsImgUrl);
					 gameMessage.setName(friendsName);
					 gameMessage.setTimestamp(System.currentTimeMillis());
				 }
				 
			}catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
			return gameMessage;
	  
    }
  
}
