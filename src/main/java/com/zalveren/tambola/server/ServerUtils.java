/*
 * Holds only string constants: payload keys, opcodes, separators and game-type names shared by
 * message senders and readers. Most values equal their names, but several do not, and some
 * different names share one value, so code must use the constants rather than retype the strings.
 * A few fields are not final and can be reassigned at runtime.
 */
package com.zalveren.tambola.server;

public class ServerUtils {
	/**
	 * Same text as ServerMessage's delimiter between opcode and payload in buildMessage.
	 */
	public static final String KEYVALUEDELIMITER = "@@@";
	/**
	 * Standard charset name, accepted by String.getBytes(String) and new String(byte[], String).
	 */
	public static final String MESSAGE_CHARSET = "UTF-8";
	
	public static final String SEQ = "SEQ";
	public static final String ACTION = "ACTION";
	public static final String ACTION_PAYLOAD = "ACTION_PAYLOAD";
	
	public static final String SERVER="server";
	public static final String PLAYER_NAME = "PLAYER_NAME";
	public static final String WINNERS_JSON = "WINNERS_JSON";
	/**
	 * The MY_ and OPPONENT_ keys have short lowercase values unlike their names, such as
	 * "myrdsid".
	 */
	public static final String MY_RDSID = "myrdsid";
	public static final String MY_IMAGEURL = "myimgurl";
	public static final String MY_DISPLAYNAME = "mydpname";

	public static final String OPPONENT_RDSID = "opponentrdsid";
	public static final String OPPONENT_IMAGEURL = "opponentimgurl";
	public static final String OPPONENT_DISPLAYNAME = "opponentdpname";

	
	
	/**
	 * Distinct from the "@@@" key-value separator.
	 */
	public static final String OPPONENT_DELIMITER = ":::";

	public static final String WAIT_TIME = "WAIT_TIME";

	public static final String WAIT_TIME_FOR_MSGS = "WAIT_TIME_FOR_MSGS";
	
	public static final String SERVER_TIME = "server_time";
	


	public static final String TAMBOLA_30 = "TAMBOLA_30";
	public static final String TAMBOLA_75 = "TAMBOLA_75";
	public static final String TAMBOLA_90 = "TAMBOLA_90";
	

	/**
	 * These generic keys are "time" and "type"; TOURNAMENT_TYPE below is the different key
	 * "TOURNAMENT_TYPE".
	 */
	public static final String TORUNAMENT_TIME = "time";
	public static final String TORUNAMENT_TYPE = "type";

	/**
	 * Not final, so a reassignment changes this key for every later reader.
	 */
	public static String TOURNAMENTS = "tournaments";
	
	
	/**
	 * The value keeps the spelling "PEROID", and both sides must use that exact string.
	 */
	public static final String CALLOUT_PEROID = "CALLOUT_PEROID";
	
	public static final String CALLOUT_DELAY = "CALLOUT_DELAY";
	public static final String CALLEDOUT_CHIPS = "CALLEDOUT_CHIPS";
	
	
	public static final String INVITED = "invited";
	public static final String LASTMSGNUM = "lastMsgNum";
	public static final String COUNT_DOWN = "COUNT_DOWN";

	public static final String HIGHESTWORTH = "HIGHESTWORTH";
	public static final String GAMESPLAYED = "GAMESPLAYED";
	
	
	
	public static final String POKER = "poker";

	

	//---- presence ----//
	public static final String CHANNEL = "channel";
	
	
	//---- poker ops ----//
	public final static String OP_ACK_CLIENT = "OP_ACK_CLIENT";
	
	/**
	 * Ops come in pairs, _SERVER and _CLIENT, whose values equal their names.
	 */
	public final static String OP_SIDE_SHOW_SERVER = "OP_SIDE_SHOW_SERVER";
	public final static String OP_SIDE_SHOW_CLIENT = "OP_SIDE_SHOW_CLIENT";
	
	public final static String OP_POKER_FACE_SERVER = "OP_POKER_FACE_SERVER";
	public final static String OP_POKER_FACE_CLIENT = "OP_POKER_FACE_CLIENT";
	
	public final static String OP_CHAT_SERVER = "OP_CHAT_SERVER";
	public final static String OP_CHAT_CLIENT = "OP_CHAT_CLIENT";
	
	/**
	 * The server op says CARD and the client op says CARDS, so the two differ beyond the suffix.
	 */
	public final static String OP_CARD_SEEN_SERVER = "OP_CARD_SEEN_SERVER";
	public final static String OP_CARDS_SEEN_CLIENT = "OP_CARDS_SEEN_CLIENT";
	
	public final static String OP_MOVE_SERVER = "OP_MOVE_SERVER";
	public final static String OP_MOVE_CLIENT = "OP_MOVE_CLIENT";
	
	/**
	 * Here the value puts TAMBOLA_ first, so it does not equal the name.
	 */
	public final static String OP_MOVE_SERVER_TAMBOLA = "TAMBOLA_OP_MOVE_SERVER";
	public final static String OP_MOVE_CLIENT_TAMBOLA = "TAMBOLA_OP_MOVE_CLIENT";
		
	
	/**
	 * The value "tServer" does not follow the naming of the other OP_SIDESHOW_ keys.
	 */
	public final static String OP_SIDESHOW_TS = "tServer";
	
	public final static String OP_SIDESHOW_TYPE = "OP_SIDESHOW_TYPE";
	public final static String OP_SIDESHOW_TYPE_REQUESTED = "OP_SIDESHOW_TYPE_REQUESTED";
	public final static String OP_SIDESHOW_TYPE_ACCEPTED = "OP_SIDESHOW_TYPE_ACCEPTED";
	
	public final static String OP_SIDESHOW_SENDER = "OP_SIDESHOW_SENDER";
	public final static String OP_SIDESHOW_ACCEPTOR="OP_SIDESHOW_ACCEPTOR";
	
	public final static String OP_SIDESHOW_RESPONSE = "OP_SIDESHOW_RESPONSE";
	
	public final static String OP_SIDESHOW_WINNER = "OP_SIDESHOW_WINNER";
	public final static String OP_SIDESHOW_LOSER="OP_SIDESHOW_LOSER";
	
	public final static String OP_POKERFACE_SENDER = "OP_POKERFACE_SENDER";
	public final static String OP_POKERFACE_ID = "OP_POKERFACE_ID";
	
	public final static String OP_CHAT_SENDER = "OP_CHAT_SENDER";
	public final static String OP_CHAT_MESSAGE = "OP_CHAT_MESSAGE";
	
	public final static String OP_CARDSEEN_SENDER = "OP_CARDSEEN_SENDER";

	
	public final static String OP_LAST_MOVER_ID ="OP_LAST_MOVER_ID";
 	/**
 	 * Not final, unlike OP_LAST_MOVER_ID above.
 	 */
 	public static String OP_LAST_MOVER_NAME="OP_LAST_MOVER_NAME";
	 
	 
	public final static String OP_LAST_MOVE = "OP_LAST_MOVE";
	public final static String OP_GAME_STATE_DATA = "OP_GAME_STATE_DATA";
	
 
	public final static String OP_PACKETID = "OP_PACKETID";

	
	public final static String OP_SYNC_TIME = "OP_SYNC_TIME";
	
	public final static String OP_DROP = "OP_DROP";
	
	public final static String LAST_ACTION_PAYLOAD = "LAST_ACTION_PAYLOAD";
	/**
	 * The value contains a space: "CARDS SEEN".
	 */
	public final static String CARDSSEEN = "CARDS SEEN";
	public final static String OP_TOKEN = "OP_TOKEN";
	public final static String OP_TOKEN_NAME = "OP_TOKEN_NAME";
	
	
	
	public static final String TOURNAMENT_TYPE = "TOURNAMENT_TYPE";
	
	public static final String OP_PKR_GAME_ROOM_DETAILS="OP_PKR_GAME_ROOM_DETAILS";
	public static final String OP_PKR_START_GAME="OP_PKR_START_GAME";
	public static final String OP_PKR_GAME_STARTED="OP_PKR_GAME_STARTED";
	public static final String OP_PKR_SEND_CHAT="OP_PKR_SEND_CHAT";
	public static final String OP_PKR_GET_CHAT="OP_PKR_GET_CHAT";
	public static final String OP_PKR_BLOCK_SEAT="OP_PKR_BLOCK_SEAT";
	

	
	public final static String OP_PLAYING = "OP_PLAYING";
	
	/**
	 * BET, CHAAL and PL_BET all hold "BET", so in a payload they are one and the same key.
	 */
	public static final String BET = "BET";
	public static final String IMAGE_URL = "IMAGE_URL";
	
	public final static String MESSAGE_ARRIVED_TIME = "MESSAGE_ARRIVED_TIME";
	public final static String MESSAGE_ARRIVED_TIME_NEW = "MESSAGE_ARRIVED_TIME_NEW";
	public final static String REQ_ACCEPTED = "req_accepted";
	public static final String face = "face";
	public static final String suit = "suit";
	public static final String hukam = "hukam";
	public static final String deck = "deck";

	public static final String GAME_REQ_ID = "game_req_id";
	public static final String turn = "turn";
	public static final String flop = "flop";
	public static final String table = "table";
	/**
	 * The _TEXT constants differ from their partners: BLIND_TEXT is "BLIND" but BLIND is "CALL",
	 * and CHAAL_TEXT is "CHAAL" but CHAAL is "BET".
	 */
	public static final String BLIND_TEXT = "BLIND";
	public static final String lp = "lp";
	public static final String cp = "cp";
	public static final String CHAAL_TEXT = "CHAAL";
	public static final String river = "river";
	public static final String BLIND = "CALL";
	public static final String players = "players";
	public static final String chairpos = "chairpos";
	public static final String cards = "cards";
	public static final String CHAAL = "BET";

	
	public static final String PL_NUM_TICKETS = "NUM_TICKETS";
	/**
	 * TOP_LINE, LAST_LINE and FULL_HOUSE are not final and can be reassigned.
	 */
	public static String TOP_LINE = "TOP_LINE";
	public static String LAST_LINE = "LAST_LINE";
	public static String FULL_HOUSE = "FULL_HOUSE";
	public static final String BINGOS_LEFT = "BINGOS_LEFT";
	public static final String PL_BET = "BET";
	public static final String PL_IM="IM";
	public static final String PL_NAME ="NAME";
	public static final String MIN_BET = "MIN_BET";
	public static final String MAX_BET = "MAX_BET";
	public static final String PL_LEVEL = "LEVEL";
	
	public static final String SEEN = "SEEN";
	public static final String DEALER = "dealer";
	/**
	 * The value is "boot", not the name.
	 */
	public static final String BIG_BLIND = "boot";
	public static final String SHOW = "SHOW";
	public static final String FOLD = "FOLD";
	public static final String ALL = "all";
	public static final String SCORE = "SCORE";
	
	public static final String BETAMOUNT= "BETAMOUNT";
	
	public static final String PLAYING_OR_WAITING_TO_PLAY = "waiting_or_playing";
	/**
	 * Lowercase "msgid" is the key ServerMessage.parseMessage reads, not ServerMessage.MSGID
	 * ("MSGID") used by toJsonString.
	 */
	public static final String MSGID = "msgid";
	
	/**
	 * The value is "table_max", not the name.
	 */
	public static final String MIN_BUYIN = "table_max";
	public static final String ALLIN = "ALLIN";
	public final static String PLAYING_ROOM_BET = "room_bet";
	/**
	 * The value "JOIN" has no OP_ prefix.
	 */
	public final static String OP_JOIN = "JOIN";
	

}
