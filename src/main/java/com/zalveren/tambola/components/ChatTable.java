/*
 * Builds and updates the chat area of the playing screen: a background, a scrollable table of chat
 * text, a chat button and two sound buttons, all added to PlayingScreen.stageButtons.
 * drawChatPanel must run before addChat, addPrizesText or cleanUp, because it creates the label,
 * pane, table, text buffer and buttons that they use. One addChat overload appends to a single
 * label backed by a StringBuilder; the other adds a new label row for each message. Both scroll to
 * the bottom on a later frame. Typed messages pass through ChatInputListener, which shows them
 * locally and hands them to the screen to send.
 */
package com.zalveren.tambola.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.commonutils.U;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.Assets;
import com.zalveren.tambola.PlayingScreen;
import com.zalveren.tambola.utils.ErrorHandler;
import com.zalveren.tambola.utils.StringsHelper;

import java.util.Set;

public class ChatTable {
	private PlayingScreen screen;
	/**
	 * Backing text for chatLabel; it is trimmed from the front once it grows past 1024 characters.
	 */
	private StringBuilder chatString;
	Image chatbg;
	ScrollPane chatPane;
	Table chatTable;
	Label chatLabel;
	
	public ChatTable(PlayingScreen s) {
		this.screen = s;
	}
	
	public void cleanUp() {
		try {
			chatButton.remove();
			soundButtonOn.remove();
			soundButtonOff.remove();
			
			chatTable.clear();
			chatTable.remove();
			chatbg.remove();
			
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Adds one chat line per winPrizes entry, in key-set order: the key, " : ", U.r and the long
	 * value. Each value must be non-null.
	 */
	public void addPrizesText() {
		Set<String> keyset = screen.winPrizes.keySet();
		for(String key:keyset) {
			long value = screen.winPrizes.get(key).longValue();
			String str = key + " : " + U.r + value;
			
			addChat(false, false, null, str);
		}
	}
	
	public void drawChatPanel() {
		chatbg = new Image(Assets.chatbg);
		Utils.resize1(chatbg, "below_desings");
		chatbg.setPosition(Utils.adjustX(351), Utils.adjustY(523));
		PlayingScreen.stageButtons.addActor(chatbg);
		
		chatTable = new Table();
		chatTable.align(Align.left);
		
		Label.LabelStyle normalChatStyle = new Label.LabelStyle();
		normalChatStyle.font = Assets.font2;
		normalChatStyle.fontColor = Color.valueOf("cccccc");
		
		
		chatString = new StringBuilder();
		chatLabel = new Label("", normalChatStyle);
		// Scales the font so that twice the height of "M" matches the adjusted 18 units. For
		// example, an "M" 10 high with adjustWid1(18) giving 36 yields a scale of 36 / 20 = 1.8.
		chatLabel.setFontScale(Utils.adjustWid1(18)/(chatLabel.getStyle().font.getBounds("M").height * 2f));
		chatLabel.setWrap(true);
		chatLabel.setText(chatString.toString());
		
		chatTable.add(chatLabel);
		
		ScrollPane.ScrollPaneStyle pst = new ScrollPane.ScrollPaneStyle();
	    chatPane = new ScrollPane(chatTable, pst);
		chatPane.setPosition(Utils.adjustX(363), Utils.adjustY(520));
		chatPane.setSize(Utils.adjustWid(367), Utils.adjustHgt(84));
		// Horizontal scrolling is disabled and vertical scrolling enabled, so wrapped text grows
		// downward and scrolls.
		chatPane.setScrollingDisabled(true, false);
		PlayingScreen.stageButtons.addActor(chatPane);
		
		
		
		chatButton = new Button(Assets.chat, Assets.chatclicked, null);
		Utils.resize1(chatButton, "chat_btn_default");
		chatButton.setPosition(Utils.adjustX(650), Utils.adjustY(458));
		PlayingScreen.stageButtons.addActor(chatButton);
		chatButton.addListener(chatButtonListener);
		
		soundButtonOn = new Button(Assets.soundbtn_on);
		Utils.resize1(soundButtonOn, "soundon");
		soundButtonOff = new Button(Assets.soundbtn_off);
		Utils.resize1(soundButtonOff, "soundoff");
		soundButtonOn.setPosition(Utils.adjustX(693), Utils.adjustY(458));
		PlayingScreen.stageButtons.addActor(soundButtonOn);
		soundButtonOff.setPosition(Utils.adjustX(693), Utils.adjustY(458));
		PlayingScreen.stageButtons.addActor(soundButtonOff);
		// All three buttons share chatButtonListener, which tells them apart by the actor the
		// listener is attached to.
		soundButtonOn.addListener(chatButtonListener);
		soundButtonOff.addListener(chatButtonListener);
		
		chatTextlistener = new ChatInputListener() ;
	}
	
	private Button chatButton;
	public Button soundButtonOn, soundButtonOff;
	
/**
 * A light message is prefixed with a newline and then "me:" or the display name. A non-light
 * message only gets the newline. A light message with mine false and a null username is appended
 * with no prefix at all.
 */
public void addChat(boolean light, boolean mine, String username, String text) {
		
		if(light) {
			try {
				if(mine)
					text = "\nme: " + text;
				else if(username!=null)
					text = "\n" + StringsHelper.displayNameOrDefault(username) + ":" + text;
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
		else {
			try {
				text = "\n" + text;
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
		
		chatString.append(text);
		try {
			// Past 1024 characters, as many characters as the new text has are removed from the
			// front. For example, 1000 + 40 = 1040 drops the first 40, leaving 1000. The cut can
			// fall in the middle of a line.
			if(chatString.length() > 1024)
				chatString.delete(0, text.length());
		} catch (Throwable e) {
			chatString = null;
			chatString = new StringBuilder();
		}
		
		
		chatLabel.setText(chatString.toString());
		// Packing updates the label size, so the table height used for scrolling includes the new
		// text.
		chatLabel.pack();
		// Posted so that the scroll runs after layout on a later frame. Setting scrollY to the
		// table height moves the pane to its lowest scroll position.
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				try {
					chatPane.setScrollY(chatTable.getHeight());
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});		
	}

	/**
	 * Each message gets its own wrapped label row as wide as the pane, with no leading newline and
	 * ": " after the name. Rows are never removed, so this overload has no length cap.
	 */
	public void addChat(boolean light, boolean mine, String username, String text, boolean updateScroll) {
		
		if(light) {
			try {
				if(mine)
					text = "me: " + text;
				else if(username!=null)
					text = StringsHelper.displayNameOrDefault(username) + ": " + text;
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
		
		Label.LabelStyle normalChatStyle = new Label.LabelStyle();
		normalChatStyle.font = Assets.font2;
		normalChatStyle.fontColor = Color.valueOf("cccccc");
		
		Label l = new Label("", normalChatStyle);
		l.setFontScale(Utils.adjustWid1(18)/(l.getStyle().font.getBounds("M").height * 2f));
		l.setWrap(true);
		l.setText(text);
		
		chatTable.add(l).width(chatPane.getWidth());
		chatTable.row();
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				try {
					chatPane.setScrollY(chatTable.getHeight());
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}
		});
	}
	
	
/**
 * The chat button plays a click sound and opens the platform text-input dialog, which feeds
 * chatTextlistener. Either sound button forwards to the screen's sound toggle.
 */
public  ClickListener chatButtonListener = new ClickListener() {
		
		@Override
		public void clicked(InputEvent event, float x, float y) {
		
			try {
				if(event.getListenerActor().equals(chatButton)) {
					screen.anims.playSound(Assets.s_button_pressed);
					Gdx.input.getTextInput(chatTextlistener, "Enter you message", "");
				}
				else if(event.getListenerActor().equals(soundButtonOff) || event.getListenerActor().equals(soundButtonOn)) {
					screen.onSoundClick();
				}
				
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		};
	};
	
	
	public class ChatInputListener implements Input.TextInputListener {

		@Override
		public void input(String text) {
			try {
				// Null, empty and whitespace-only input is ignored. Other input is shown locally
				// as the player's own light message before it is passed to the screen to send.
				if(text!=null && text.trim().length() > 0) {
					addChat(true, true, null, text);
					screen.sendChat(text);
				}
			}
			catch(Throwable e) {
				ErrorHandler.handleException(e);
			}
		}

		@Override
		public void canceled() {
			
		}
	}
	
	private ChatInputListener chatTextlistener;
	
}
