/*
 * Connects a multiplayer tambola table to the game server and turns raw server strings into table
 * updates. The constructor registers this object as the server callback, sends a time-sync request
 * and posts a join-channel request to the render thread; joinedChannel then stores the channel
 * that every outgoing message uses. Each incoming string is split at "@@@" into a prefix and a
 * JSON payload. Moves are acknowledged, queued in msgsQueue and handled one at a time by
 * processFrontMessage and processSecondMsg. Claims go into claimMsgsQueue, which a tween-driven
 * timer drains, and chat goes straight to the chat table.
 */
package com.zalveren.tambola.server;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.MultiplayerGameStateUpdater;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.PokerGame;
import com.zalveren.tambola.android.data.GameBank;
import com.zalveren.tambola.android.utils.NetworkUtils;
import com.zalveren.tambola.components.Player;
import com.zalveren.tambola.components.T75TicketEvaluator;
import com.zalveren.tambola.components.TambolaGameType;
import com.zalveren.tambola.components.Ticket;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.SequenceIdGenerator;
import com.sun.sgs.client.ClientChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import com.mw.libgdxgeneral.ActorAccessor;

public class ChannelCommunicator implements ServerMessageReceiver, GameServerListener {
	/**
	 * Holds seconds, not milliseconds: each processed move sets it to the server's millisecond
	 * value divided by 1000, falling back to 15 when the field is missing.
	 */
	public static int WAIT_TIME_FOR_MSGS = 0;
	public static String waittillnextgame = "PLEASE WAIT TILL THE NEXT HAND...";
	public static String friendswaitforplayers1 = "WAITING FOR YOUR FRIENDS TO JOIN.";
	public static String friendswaitforplayers2 = "WAITING FOR YOUR FRIENDS TO JOIN..";
	public static String friendswaitforplayers3 = "WAITING FOR YOUR FRIENDS TO JOIN...";
	public static String PROCESSING = "processing";
	
	/**
	 * Indexes into ops, so ops[READY_EXPECT] is "READY" and ops[CALL] is "CALL"; the order of
	 * these constants must match the order of the array.
	 */
	public static final int 
	READY_EXPECT = 0,
	BEFORE_CALL = 1,
	CALL = 2,
	INVITE = 3;
	
	/**
	 * Compared with the OP_ACTION of server moves and also sent back as the client's action, so
	 * each string has to match the server's spelling exactly.
	 */
	public static final String[] ops = {
		"READY",
		"BEFORE_CALL",
		"CALL",
		"INVITE",
	};

	/**
	 * Rule names are used as keys in playingScreen.winners and compared with the OP_TAMBOLA_RULE
	 * of claims; LAST_LINE's text is "BOTTOM LINE".
	 */
	public static String EARLY_FIVE = "EARLY FIVE";
	public static String FOUR_CORNERS = "FOUR CORNERS";
	public static String TOP_LINE = "TOP LINE";
	public static String MIDDLE_LINE = "MIDDLE LINE";
	public static String LAST_LINE = "BOTTOM LINE";
	public static String FULL_HOUSE = "FULL HOUSE";
	public static String BINGO = "BINGO";
	
	/**
	 * Set only in joinedChannel; a send made before then reaches a null channel, and the
	 * surrounding catch absorbs the failure.
	 */
	ClientChannel ch;
	PokerGame game;
	PlayingScreen playingScreen;
	public MultiplayerGameStateUpdater updater;
	boolean privateGame = false;
	/**
	 * Set to true when a move arrives while the activity is paused, at the same moment the queue
	 * is emptied.
	 */
	private boolean updateStateOnResume = false;
	public boolean hadPlayedPreviousHand = false;
	/**
	 * Stamped for every incoming message, before the prefix is parsed.
	 */
	public long lastPacketReceivedAt = 0;
	/**
	 * The head entry is the move being handled; it carries the PROCESSING flag once
	 * processFrontMessage has started on it. Additions and processing run on the render thread,
	 * while clears can also happen on the thread that delivers server messages.
	 */
	private List<JSONObject> msgsQueue = new ArrayList<JSONObject>();
	/**
	 * Filled by processClaimMessage and emptied one entry per timer tick by fakeClaimMsgsCallback.
	 */
	private Vector<JSONObject> claimMsgsQueue = new Vector<JSONObject>();
	/**
	 * Time the last claim was applied; a further claim waits until a callout has happened after
	 * this time, unless chip calling has stopped.
	 */
	private long lastClaimTime = 0;
	public long lastCallout = 0;
	/**
	 * Remains -1 until a game-server disconnect without a waiting screen finds that the internet
	 * is down.
	 */
	public long firstDisconnectionTime = -1;
	public boolean waitForNewGame = true, shouldShowGameWhileWaiting = true;
	public long resumedTime = 0;
	public long pausedTime = -1;
	
	/**
	 * The callback is registered before the sync request so that the reply reaches responseJSON.
	 * The send time is recorded just before sending so that the round-trip midpoint stays
	 * accurate. The join request runs on the render thread through postRunnable.
	 */
	public ChannelCommunicator(final PlayingScreen screen, MultiplayerGameStateUpdater updater) {
		this.playingScreen = screen;
		this.game = screen.game;
		this.updater = updater;
		game.gameParameters.gameServer.setCallback(this);
		
		try {
			synctime_client_senttime = System.currentTimeMillis();
			game.gameParameters.gameServer.sendSyncTimeMessage();
		} catch (final GameServerException e) {
			ErrorHandler.handleException(e);
		} catch (final Exception e) {
			ErrorHandler.handleException(e);
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {				
				try {
					game.gameParameters.gameServer.sendJoinChannelMessage(game.gameParameters.pinfo, game.gameParameters.ticketType, game.gameParameters.ticketPrice, screen.privateRoom, game.gameParameters.channelName);
				} catch (final GameServerException e) {
					ErrorHandler.handleException(e);
				} catch (final Exception e) {
					ErrorHandler.handleException(e);
				}
			}	
		});
		
		// This invisible image exists only as a tween target, so the tween manager can act as a
		// timer for claim processing.
		this.fakeClaimTimerImg = new Image(Assets.blackbg);
		this.fakeClaimTimerImg.setVisible(false);
	}

	@Override
	public void receivedMessageFromServer(final String msg) {
		try {
			// A backlog of more than 100 moves means the client is too far behind. The queue is
			// dropped, the game is reset, and the client waits for a new hand.
			if(msgsQueue.size() > 100) {
				msgsQueue.clear();
				waitForNewGame = true;
				shouldShowGameWhileWaiting = true;
				updater.resetGame();
			}
			if(isValid(msg)) {
				lastPacketReceivedAt = System.currentTimeMillis();
				// The prefix ends at the first "@@@" and the rest of the message is the payload.
				int sep = msg.indexOf("@@@");
				String prefix = msg.substring(0, sep);
				String payloadJson = msg.substring(sep + 3);
				// Three prefixes are handled and any other prefix is ignored. For example,
				// "OP_CHAT_SERVER@@@{...}" gives the prefix "OP_CHAT_SERVER" and the payload
				// "{...}". A string with no "@@@" makes substring throw, and the outer catch drops
				// the message.
				if(prefix != null && prefix.equals("OP_MOVE_SERVER")) {
					JSONObject payload = null;
					try {
						payload = new JSONObject(payloadJson);
					} catch (final Exception e) {
						ErrorHandler.handleException(e);
					} 
					
					JSONObject lastMove = payload.getJSONObject("OP_LAST_MOVE");
					String op_action = lastMove.getString("OP_ACTION");
					// A CALL move is neither acknowledged nor queued here.
					if(op_action.equals(ops[CALL])) {
						if(updater.chipManager != null) {
							lastMove.getJSONObject("OP_GAME_STATE_DATA").getJSONObject("poker").getJSONObject("table");
						}
					}else if((Assets.activityPaused) && op_action.equals(ops[BEFORE_CALL])) {
						playingScreen.disconnectToGameServer(true);
						msgsQueue.clear();
						if(!playingScreen.disconnectedDueToNetworkIssue) {
							playingScreen.disconnectedDueToNetworkIssue = true;
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									try {
										if(playingScreen.pokerTable != null && playingScreen.pokerTable.waitingScreen != null) {
											playingScreen.pokerTable.waitingScreen.stopTicker();
										}
									}catch(final Throwable e) {
										ErrorHandler.handleException(e);
									}
									playingScreen.getOutOfGame("SORRY, PLEASE REJOIN.", "DISCONNECTED FROM SERVER BECAUSE YOU ARE NOT READY.\nALL YOUR TICKET MONEY IS REFUNDED!",false);
									playingScreen.needExitDialog = false;
								}
							});
						}
					}else {
						// Every other action is acknowledged before it is queued, using the
						// OP_TOKEN and OP_PACKETID taken from the payload.
						sendAck(payload);
						payload.put("MESSAGE_ARRIVED_TIME", System.currentTimeMillis());
						try {
							payload.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
						}catch(final Throwable e) {
							ErrorHandler.handleException(e);
						}
				    	final JSONObject newPayloadRef = payload;
						// While paused, moves are not stored at all; the queue is emptied instead
						// of growing.
						if(Assets.activityPaused) {
							msgsQueue.clear();
							updateStateOnResume = true;
						}else {
							// Adding to the queue on the render thread keeps it in step with
							// processFrontMessage, which also runs there.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									msgsQueue.add(newPayloadRef);
									try {
										newPayloadRef.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
									}catch(final Throwable e) {
										ErrorHandler.handleException(e);
									}
									boolean isprocessing = false;
									try {
										// A fresh payload has no PROCESSING key, so org.json
										// throws here; the error is logged and isprocessing stays
										// false.
										isprocessing = newPayloadRef.getBoolean(PROCESSING);
									}catch(final Throwable e) {
										ErrorHandler.handleException(e);
									}
									// Suppose one move is already being processed and a second one
									// arrives. The size is now 2, so processFrontMessage is
									// called, sees the head flagged PROCESSING and does nothing.
									// The new move then waits until processSecondMsg removes the
									// head.
									if(msgsQueue.size() == 1 && !isprocessing) {
										processFrontMessage();
									}else if(msgsQueue.size() > 1) {
										processFrontMessage();
									}
								}
							});
						}
					}		
					
				}else if(prefix != null && prefix.equals("OP_CHAT_SERVER")) {
					// Chat received while paused is dropped, but claims below are queued whether
					// or not the activity is paused.
					if(!Assets.activityPaused) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								String payloadJson = msg.substring(msg.indexOf("@@@") + 3);
								processChatMessage(payloadJson);
							}
						});
					}
				}else if(prefix != null && prefix.equals("TAMBOLA_OP_MOVE_SERVER")) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							String payloadJson = msg.substring(msg.indexOf("@@@") + 3);
							processClaimMessage(payloadJson);
						}
					});
				}
			}
		}catch(final Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Works only on the head of the queue. It flags the head PROCESSING so that repeated calls
	 * skip it, refreshes the player list from the payload, then branches on the action. The INVITE
	 * and READY branches leave the move at the head, while every other action goes through
	 * processSecondMsg, which removes the head and schedules the next move.
	 */
	public void processFrontMessage() {
		try {
			if(msgsQueue.size() > 0) {
				JSONObject payload = msgsQueue.get(0);
				boolean isprocessing = false;
				try {
					isprocessing = payload.getBoolean(PROCESSING);
				}catch(final Throwable e) {
					ErrorHandler.handleException(e);
				}
				if(!isprocessing) {
					payload.put(PROCESSING, true);
			    	long currentTime = System.currentTimeMillis();
					payload.put("MESSAGE_ARRIVED_TIME_NEW", currentTime);
		
					JSONObject lastMove = payload.getJSONObject("OP_LAST_MOVE");
					JSONArray playersInfo = lastMove.getJSONObject("OP_GAME_STATE_DATA").getJSONObject("poker").getJSONArray("players");
					JSONArray playingPlayers = payload.getJSONArray("OP_PLAYING");
					JSONObject tableInfo = lastMove.getJSONObject("OP_GAME_STATE_DATA").getJSONObject("poker").getJSONObject("table");
					String op_action = lastMove.getString("OP_ACTION");
					
					// Players missing from OP_PLAYING are removed before the remaining ones are
					// updated from playersInfo.
					updater.removeDroppedPlayers(playingPlayers);
					updater.updatePlayers(playersInfo, playingPlayers);
					
					
					try {
						WAIT_TIME_FOR_MSGS = payload.getJSONObject("OP_LAST_MOVE").getJSONObject("OP_GAME_STATE_DATA").getJSONObject("poker").getInt("WAIT_TIME_FOR_MSGS");
					} catch (final Exception e) {
						WAIT_TIME_FOR_MSGS = 15000;
						ErrorHandler.handleException(e);
					} 
					// A server value of 20000 becomes 20, and a missing value becomes 15000 / 1000
					// = 15.
					WAIT_TIME_FOR_MSGS = WAIT_TIME_FOR_MSGS/1000;
					
					// The invite screen takes the countdown only once, until its initOver is set;
					// player refreshes and the game reset happen on every INVITE.
					if(op_action.equals(ops[INVITE])) {
						if(playingScreen.pokerTable.inviteScreen != null && !playingScreen.pokerTable.inviteScreen.initOver) {
							int countdown = tableInfo.getInt("COUNT_DOWN");
							playingScreen.pokerTable.inviteScreen.init(countdown);
						}
						if(playingScreen.pokerTable.inviteScreen != null) {
							playingScreen.pokerTable.inviteScreen.updatePlayers();
						}
						updater.resetGame();
					}else if(op_action.equals(ops[READY_EXPECT])) {
						waitForNewGame = false;
						shouldShowGameWhileWaiting = false;
						
						updater.resetGame();
						
						if(playingScreen.pokerTable.inviteScreen != null) {
							playingScreen.pokerTable.removeInviteScreen();
							playingScreen.pokerTable.drawWaitingScreen();
						}
						
						if(playingScreen.pokerTable.waitingScreen != null && !playingScreen.pokerTable.waitingScreen.initOver) {
							int countdown = tableInfo.getInt("COUNT_DOWN");
							playingScreen.pokerTable.waitingScreen.init(countdown);
						}
						if(playingScreen.pokerTable.waitingScreen != null) {
							playingScreen.pokerTable.waitingScreen.updatePlayers();
						}
						// The READY reply is sent only when this move is the only one queued; with
						// a later move already waiting, no reply goes out for this one.
						if(msgsQueue.size() == 1) {
							sendClientMoveMsg(msgsQueue.get(0), "READY");
						}
					}else if(op_action.equals(ops[BEFORE_CALL])) {
						// The start sound plays and chips are filled from the table data before
						// the queue moves on.
						playingScreen.anims.playSound(Assets.s_go);
						updater.fillChips(tableInfo);
						processSecondMsg();
					}else if(op_action.equals(ops[CALL])) {
						processSecondMsg();
					}else {
						processSecondMsg();
					}
				}
			}
		}catch(final Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Removes the head, if there is one, and stamps a new arrival time on every move still
	 * waiting.
	 */
	public void dequeueMsgsQueue() {
		if(msgsQueue.size() > 0) {
			msgsQueue.remove(0);
		}
		try {
			for(JSONObject obj : msgsQueue) {
				obj.put("MESSAGE_ARRIVED_TIME_NEW", System.currentTimeMillis());
			}
		}catch(final Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Returns true when another move was waiting and its processing was posted to a later frame,
	 * which avoids handling it within the current call.
	 */
	public boolean processSecondMsg() {
		dequeueMsgsQueue();
		boolean scheduled;
		if(msgsQueue.size() > 0) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					processFrontMessage();	
				}
			});
			scheduled = true;
		}else {
			scheduled = false;
		}
		return scheduled;
	}
	
	public boolean isValid(String msg) {
		return true;
	}
	
	/**
	 * Builds the JSON by string concatenation. With token 7 and packet 42 the result is
	 * {"OP_PACKETID":"42_ACK","OP_TOKEN":7,"OP_TOKEN_NAME":"<rdsid>"}. A missing field becomes -1,
	 * and send failures are ignored. The sequence id advances only after a send returns normally.
	 */
	public void sendAck(JSONObject payload) {
		String msg = "OP_ACK_CLIENT@@@";
		int token = -1;
		try {
			token = payload.getInt("OP_TOKEN");	
		} catch (final Exception e) {
		}
		
		int packetNo = -1;
		try {
			packetNo = payload.getInt("OP_PACKETID");	
		} catch (final Exception e) {
		}
		msg += "{ \"OP_PACKETID\" : \"" + packetNo + "_ACK\",";
		msg += "\"OP_TOKEN\" : " + token + ",";
		msg += "\"OP_TOKEN_NAME\" : \"" + game.gameParameters.pinfo.rdsid + "\"}";
		try {
			ch.send(RemoteGameServer.encodeString(msg));
			SequenceIdGenerator.generateNextId();			
		} catch (final Exception e) {
		}
	}
	
	/**
	 * Sends the claim status as the quoted string "true" or "false". processClaimMessageT75 reads
	 * it with Boolean.valueOf, and org.json's getBoolean in processClaimMessageT90 also accepts
	 * these strings.
	 */
	public void sendClaimMsg(String rule, int ticketno, boolean claim) {
		try {
			String msg = "TAMBOLA_OP_MOVE_CLIENT@@@";
			if(this.playingScreen.pokerTable.type == TambolaGameType.TAMBOLA_75) {
				msg += "{\"type\" : \"TAMBOLA_75\",";
			}else if(this.playingScreen.pokerTable.type == TambolaGameType.TAMBOLA_90) {
				msg += "{\"type\" : \"TAMBOLA_90\",";
			}
			msg += "\"OP_TAMBOLA_RULE\" : \"" + rule + "\", \"OP_TAMBOLA_TICKET_NUM\" : " + ticketno + ",";
			msg += "\"OP_CLAIM_STATUS\" : " + (claim?"\"true\"":"\"false\"") + ",";
			msg += " \"OP_CLAIM_SENDER\" : \"" + playingScreen.pokerTable.getYourPlayer().player_rds_id + "\" }";
			try {
				ch.send(RemoteGameServer.encodeString(msg));
				SequenceIdGenerator.generateNextId();			
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Uses the same token and packet layout as sendAck, but with a "_MOVE" suffix and an
	 * OP_ACTION. If building the message throws, the method returns without sending anything.
	 */
	public void sendClientMoveMsg(JSONObject payload, String action) {
		String msg ;
		try {
			msg = "OP_MOVE_CLIENT@@@";
			int token = -1;
			try {
				token = payload.getInt("OP_TOKEN");	
			} catch (final Exception e) {
			}
			
			int packetNo = -1;
			try {
				packetNo = payload.getInt("OP_PACKETID");	
			} catch (final Exception e) {
			}
			msg += "{ \"OP_PACKETID\" : \"" + packetNo + "_MOVE\",";
			msg += "\"OP_TOKEN\" : " + token + ",";
			msg += "\"OP_ACTION\" : \"" + action + "\"";
			// ops[READY_EXPECT] is READY. Only a READY reply carries score, worth, tickets, level and ticket
			// count.
			if(action.equals(ops[READY_EXPECT])) {
				msg += ",\"SCORE\":0";
				msg += ",\"HIGHESTWORTH\":" + playingScreen.pokerTable.getYourPlayer().getHighestWorth();
				msg += ",\"TICKETS\":" + playingScreen.pokerTable.getYourPlayer().getTicketsJson();
				msg += ",\"LEVEL\":" + playingScreen.pokerTable.getYourPlayer().getNewLevel();
				msg += ",\"NUM_TICKETS\":" + playingScreen.pokerTable.getYourPlayer().tickets.size();
			}
			msg += "}";
			
		} catch (final Exception e) {
			ErrorHandler.handleException(e);
			return;
		}
		
		try {
			ch.send(RemoteGameServer.encodeString(msg));
			SequenceIdGenerator.generateNextId();
		} catch (final Exception e) {
		}
	}

	/**
	 * Builds the message through JSONObject, so quoting is handled. The optional extra object is
	 * stored under a key equal to the message text itself.
	 */
	public void sendChatMessage(String message, JSONObject jsonobj) {
		try {
			String msg = "OP_CHAT_CLIENT@@@";
			JSONObject msg1 = new JSONObject();
			msg1.put("OP_ACTION", "CHAT");
			msg1.put("OP_CHAT_MESSAGE", message);
			if(jsonobj != null) {
				msg1.put(message, jsonobj);
			}
			msg1.put("OP_CHAT_SENDER", playingScreen.pokerTable.getYourPlayer().player_rds_id);
			msg += msg1.toString();
		
			try {
				ch.send(RemoteGameServer.encodeString(msg));
				SequenceIdGenerator.generateNextId();
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			}
		} catch (final Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	
	@Override
	public void removedFromChannel() {
		
	}

	@Override
	public boolean connectionFailed(RemoteGameServer gs, String reason, String server) {
		return false;
	}

	/**
	 * Only GAME_SERVER disconnects are acted on, and the work runs on the render thread. Without a
	 * waiting screen, this object detaches as callback and records the time if the internet is
	 * down. With a waiting screen, the error exit is shown once, unless a disconnect is already
	 * under way.
	 */
	@Override
	public boolean disconnected(RemoteGameServer gs, String reason, String server) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(gs.serverType == GameServer.GAME_SERVER) {
					if(ChannelCommunicator.this.playingScreen.pokerTable.waitingScreen == null) {
						try {
							game.gameParameters.gameServer.setCallback(null);
						}catch(final Throwable e) {
						}
						if(!NetworkUtils.isInternetWorking(game.platFormSpecific.getActivity())) {
							firstDisconnectionTime = System.currentTimeMillis();
						}
					}else if(!playingScreen.disconnectedDueToNetworkIssue && !playingScreen.disconnectionStarted) {
						playingScreen.disconnectedDueToNetworkIssue = true;
						ChannelCommunicator.this.playingScreen.getOutOfGame("NETWORK ERROR", "YOU ARE DISCONNECTED FROM SERVER. \nCOULD BE NETWORK GLITCH OR SERVER UPDATE IN PROGRESS. \nPLEASE TRY AGAIN. ",false);
						ChannelCommunicator.this.playingScreen.needExitDialog = false;
					}
				}
			}
		});
		return false;
	}

	@Override
	public boolean rawRequest(String requestMessage) {
		return false;
	}

	@Override
	public boolean rawResponse(String responseMessage) {
		return false;
	}

	/**
	 * A value of 1 in these fields means no sync has completed; getServerTimeGivenClientTime
	 * checks for it.
	 */
	public long synctime_client_senttime = 1, synctime_client_receivedtime = 1, server_senttime = 1, time_at_client_when_server_sent_msg = 1;

	/**
	 * Only OP_SYNC_TIME replies are handled. The client is assumed to have been at the midpoint of
	 * its round trip when the server stamped its time: sent at 1000 and received at 1200 gives
	 * 1100. server_senttime is updated only when status is 0, and any failure resets all four
	 * fields to 1.
	 */
	@Override
	public boolean responseJSON(final JSONObject jsonobj) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					if(jsonobj.getString("op").equals("OP_SYNC_TIME")) {
						try {
							synctime_client_receivedtime = System.currentTimeMillis();					
							if("OP_SYNC_TIME".equals(jsonobj.getString("op")) && (jsonobj.getInt("status") == 0))
								server_senttime = jsonobj.getLong("server_time");
							time_at_client_when_server_sent_msg = (synctime_client_receivedtime + synctime_client_senttime)/2;
						} catch(final Throwable e) {
							synctime_client_senttime = synctime_client_receivedtime = server_senttime = time_at_client_when_server_sent_msg = 1;
							ErrorHandler.handleException(e);
						}
					}
				}catch(final Throwable e) {
				}
			}
		});
		return true;
	}

	@Override
	public void joinFailed(JSONObject jsonobj) {
		try {
			String msg = jsonobj.getString("msg");
			playingScreen.getOutOfGame("Join Failed!", msg, false);
			this.playingScreen.needExitDialog = false;
			playingScreen.disconnectToGameServer(true);
		}catch(final Throwable e) {
		}
	}

	@Override
	public boolean errorOccured(String errorMessage) {
		return false;
	}

	@Override
	public boolean errorOccured(Exception exception) {
		return false;
	}

	/**
	 * Stores the channel for all sends, records its name and registers this object with the
	 * channel listener; only a private room reports its channel name to the profile server.
	 */
	@Override
	public boolean joinedChannel(ClientChannel channel, RemoteChannelListener chnllsnr) {
		try {
			ch = channel;
			game.gameParameters.channelName = channel.getName();
			chnllsnr.setCallback(this);
			if(isPrivate()) {
				playingScreen.game.sendChannelNameToProfileServer();
			}
			playingScreen.game.resumeSendingBuddyRequest();
		}catch(final Throwable e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}

	@Override
	public boolean connected(RemoteGameServer gs, RemoteGameServer.SimpleCallbacks scb) {
		return false;
	}

	@Override
	public GameBank getGameBank() {
		return game.gameParameters.scoreListener.getGameBank();
	}

	@Override
	public void setPrivate(boolean isprivate) {
		privateGame = isprivate;
	}

	@Override
	public boolean isPrivate() {
		return privateGame;
	}
	
	/**
	 * Returns the name of the first player whose rds id matches, or "Guest" when there is no match
	 * or the lookup fails.
	 */
	public String getPlayerName(String rdsid) {
		try {
		for(Player p : playingScreen.pokerTable.getPlayers()) {
			if(p != null && p.player_rds_id.equals(rdsid)) {
				return p.player_name;
			} 
		}
		}catch(final Exception e) {}
		return "Guest";
	}
	
	// Processes queued claim messages only after a pause since the last callout, otherwise polls again shortly
	TweenCallback fakeClaimMsgsCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			try {
				if(claimMsgsQueue.size() > 0) {
					// For example, with lastCallout at 10000, no idle time and the clock at 11600,
					// 1600 > 1500 passes. After one claim is applied the next check waits 1 s;
					// otherwise it retries in 0.1 s. An empty queue schedules nothing more until
					// processClaimMessage starts the timer again.
					if(System.currentTimeMillis() - lastCallout - playingScreen.getIdleTime() > 1500 && (lastCallout > lastClaimTime || updater.stopAddingChips || updater.allChipsCalled)) {
						JSONObject json =  claimMsgsQueue.remove(0);
						killTimersAndRestart();
						String gametype = json.getString("type");
						if(gametype != null && gametype.equals("TAMBOLA_75")) {
							processClaimMessageT75(json);
							lastClaimTime = System.currentTimeMillis();
						}else if(gametype != null && gametype.equals("TAMBOLA_90")) {
							processClaimMessageT90(json);
							lastClaimTime = System.currentTimeMillis();
						}
						claimHandlerCaller(1);
					}else
						claimHandlerCaller(.1f);
				}
			}catch(final Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
	};
	
	/**
	 * Chooses a check by the "type" field and returns false for an unknown type or for any parsing
	 * failure.
	 */
	public boolean isLastClaimMessage(String payloadJson) {
		try {
			JSONObject json = null;
			try {
				json = new JSONObject(payloadJson);
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			} 
			String gametype = json.getString("type");
			if(gametype != null && gametype.equals("TAMBOLA_75")) {
				return isLastClaimT75(json);
			}else if(gametype != null && gametype.equals("TAMBOLA_90")) {
				return isLastClaimT90(json);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}

	/**
	 * In 90-ball play, the game ends only with a successful FULL HOUSE claim.
	 */
	public boolean isLastClaimT90(JSONObject json) {
		try {
			boolean claim = json.getBoolean("OP_CLAIM_STATUS");
			String rule = json.getString("OP_TAMBOLA_RULE");
			if(claim && rule.equals(FULL_HOUSE)) {
				return true;			
			}
		}catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}

	/**
	 * In 75-ball play, the game ends when the server reports no bingos left; a missing count gives
	 * false.
	 */
	public boolean isLastClaimT75(JSONObject json) {
		try {
			int leftBingos = json.getInt("OP_TAMBOLA_BINGOS_LEFT");
			if(leftBingos <= 0) {
				return true;			
			}
		}catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
		return false;
	}
	
	/**
	 * Killing the existing tween first ensures only one claim timer is ever pending. The new
	 * tween's END callback, after duration seconds, runs fakeClaimMsgsCallback.
	 */
	public void claimHandlerCaller(float duration) {
		try {
			PlayingScreen.manager.killTarget(fakeClaimTimerImg);
		}catch(Throwable e) {
		}
		try {
			Tween.to(fakeClaimTimerImg, ActorAccessor.CPOS_XY, duration).setCallback(fakeClaimMsgsCallback).setCallbackTriggers(TweenCallback.END).start(PlayingScreen.manager);
		}catch(Throwable e) {
		}
	}
	
	public void killTimersAndRestart() {
		try {
			if(playingScreen.fakeChipTimerImg != null) {
				PlayingScreen.manager.killTarget(playingScreen.fakeChipTimerImg);
			}
			// Remaining time until the next callout is PERIOD plus CALLOUT_DELAY minus the
			// non-idle time since the last callout. Any value at or below zero is raised to 0.1 s
			// so the chip timer still fires.
			float duration = ((ChipManager.PERIOD + ChipManager.CALLOUT_DELAY) - (System.currentTimeMillis() - lastCallout - playingScreen.getIdleTime()))/1000f;
			if(duration <= 0)
				duration = 0.1f;
			Tween.to(playingScreen.fakeChipTimerImg, ActorAccessor.CPOS_XY, duration).setCallback(playingScreen.chipTimerCallback).setCallbackTriggers(TweenCallback.END).start(PlayingScreen.manager);
		}catch(final Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	
	private Image fakeClaimTimerImg;
	
	/**
	 * Parses the claim, adds it to the queue and starts a short 0.1 s timer; the claim is shown
	 * only when fakeClaimMsgsCallback's timing rules allow it.
	 */
	public void processClaimMessage(String payloadJson) {
		try {
			JSONObject json = null;
			try {
				json = new JSONObject(payloadJson);
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			} 
			claimMsgsQueue.add(json);
			claimHandlerCaller(.1f);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	

	/**
	 * Ignores your own claims and rules that already have a winner. A successful FULL HOUSE gives
	 * every rule still unwon to the sender, shows the results and disconnects, and then the
	 * general claim branch also announces it. A failed claim posts a "busted" chat line instead.
	 */
	public void processClaimMessageT90(JSONObject json) {
		try {
			boolean claim = json.getBoolean("OP_CLAIM_STATUS");
			String sender = json.getString("OP_CLAIM_SENDER");
			String rule = json.getString("OP_TAMBOLA_RULE");
			if(sender != null && rule != null && !sender.equals(playingScreen.pokerTable.getYourPlayer().player_rds_id) && !playingScreen.winners.containsKey(rule)) {
				if(claim && rule.equals(FULL_HOUSE)) {
					if(!playingScreen.winners.containsKey(EARLY_FIVE)){
						playingScreen.winners.put(EARLY_FIVE, sender);
					}
					if(!playingScreen.winners.containsKey(TOP_LINE)){
						playingScreen.winners.put(TOP_LINE, sender);
					}
					if(!playingScreen.winners.containsKey(LAST_LINE)){
						playingScreen.winners.put(LAST_LINE, sender);
					}
					if(!playingScreen.winners.containsKey(MIDDLE_LINE)){
						playingScreen.winners.put(MIDDLE_LINE, sender);
					}
					if(!playingScreen.winners.containsKey(FOUR_CORNERS)){
						playingScreen.winners.put(FOUR_CORNERS, sender);
					}
					if(!playingScreen.winners.containsKey(FULL_HOUSE)){
						playingScreen.winners.put(FULL_HOUSE, sender);
					}
					playingScreen.showResultScreen();
					this.playingScreen.needExitDialog = false;
					playingScreen.disconnectToGameServer(true);
				}
				if(claim) {
					playingScreen.winners.put(rule, sender);
					playingScreen.playSuccessRuleSound(rule);
					playingScreen.pokerTable.chatTable.addChat(false, false, sender, getPlayerName(sender) + " claimed " + rule + "!" );
					Assets.claimOptionsPanel.claimRule(rule, sender);
					Assets.topBar.claimRule(rule, sender);
					playingScreen.pokerTable.showWinLabel(updater.getPlayerForRdsId(sender), rule);
				}else {
					playingScreen.pokerTable.chatTable.addChat(false, false, sender, getPlayerName(sender) + "'s ticket busted!" );
				}
			}
		}catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	public void processClaimMessageT75(JSONObject json) {
		try {
			// Unlike the 90-ball path, this one does not check the winners map, so the same rule
			// can be announced more than once.
			boolean claim = Boolean.valueOf(json.getString("OP_CLAIM_STATUS"));
			boolean showResultScreen = false;
			String sender = json.getString("OP_CLAIM_SENDER");
			String rule = json.getString("OP_TAMBOLA_RULE");
			if(sender != null && rule != null && !sender.equals(playingScreen.pokerTable.getYourPlayer().player_rds_id)) {
				if(claim) {
					int serverLeftBingos = json.getInt("OP_TAMBOLA_BINGOS_LEFT");
					int localleftBingos = ((T75TicketEvaluator)this.playingScreen.pokerTable.evaluator).getRulesLeft() - 1;
					// Takes the smaller of the server's count and the local count minus one,
					// floored at 0. For example, server 2 and local 4 give min(2, 3) = 2.
					int leftBingos = Math.min(serverLeftBingos, localleftBingos);
					if(leftBingos < 0) {
						leftBingos = 0;
					}
					playingScreen.pokerTable.changeBingosLeft(leftBingos);
					if(leftBingos <= 0) {
						showResultScreen = true;
					}
					playingScreen.playSuccessRuleSound(rule);
					playingScreen.pokerTable.chatTable.addChat(false, false, sender, getPlayerName(sender) + " claimed!" );
					playingScreen.pokerTable.showWinLabel(updater.getPlayerForRdsId(sender), rule);
				}else {
					playingScreen.pokerTable.chatTable.addChat(false, false, sender, getPlayerName(sender) + "'s ticket busted!" );
				}
				// When no bingos remain, each of your tickets is recorded as "TICKETn" true or
				// false according to whether its bingo marker is visible, before the results are
				// shown.
				if(showResultScreen) {
					Player p = playingScreen.pokerTable.getYourPlayer();
					int index = 0;
					for(Ticket t : p.tickets) {
						if(t.bingo.isVisible()) {
							playingScreen.winners.put("TICKET" + index, "true");
						}else
							playingScreen.winners.put("TICKET" + index, "false");
						index ++;
					}
					playingScreen.showResultScreen();
					this.playingScreen.needExitDialog = false;
					playingScreen.disconnectToGameServer(true);
				}
			}
		}catch(Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Parse failures are only logged, and messages that come from your own rds id are not shown
	 * again.
	 */
	public void processChatMessage(String payloadJson) {
		JSONObject chatjson = null;
		try {
			chatjson = new JSONObject(payloadJson);
		} catch (final Exception e) {
			try {
				ErrorHandler.handleException(e);
			}catch (final Exception e1) {
				ErrorHandler.handleException(e1);
				return;
			}
		}
		try {
			String sender = null, message = null;
			try {
				sender = chatjson.getString("OP_CHAT_SENDER");
				message = chatjson.getString("OP_CHAT_MESSAGE");
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			}
			
			if(sender != null && message != null && !sender.equals(playingScreen.pokerTable.getYourPlayer().player_rds_id))
				addChat(getPlayerName(sender), message);
		}catch(final Exception e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * The first argument is true here, while claim announcements pass false.
	 */
	public void addChat(String name, String message) {
		playingScreen.pokerTable.chatTable.addChat(true, false, name , message);
	}

	public long getServerTimeGivenClientTime(long tS) {
		// Without a completed time sync the client time is returned unchanged
		if(time_at_client_when_server_sent_msg == 1 || server_senttime == 1) {
			
		}else {
			// With a midpoint of 1100 and a server time of 900 the offset is 200, so a client time
			// of 5000 maps to 4800.
			tS = tS - (time_at_client_when_server_sent_msg - server_senttime);
		}
		return tS;
	}


}
