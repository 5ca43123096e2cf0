/*
 * Builds one ticket cell from a full-size touch widget, a hidden daub image and a centred number
 * label, then layers power-up and reward effects on top. showPowerUp stores the power-up and its
 * badge, and must run before playPowerUpAnim or removePowerUp, which read them. playPowerUpAnim
 * picks a gift, coin, instant-win or double-win effect. Popup effects run a two-step timeline on
 * PlayingScreen.manager and, on completion, pass a REMOVEACTOR UserData holding the popup to the
 * screen's shared tween callback. draw hides the number once number_text is zero or below, and
 * otherwise colours it by marked state.
 */
package com.zalveren.tambola;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.components.AnimActor;
import com.zalveren.tambola.components.MyTextButton;
import com.zalveren.tambola.components.PowerUP;
import com.zalveren.tambola.components.PowerUpManager;
import com.zalveren.tambola.components.Tambola90Ticket;
import com.zalveren.tambola.components.TambolaGameType;
import com.zalveren.tambola.components.Ticket;
import com.mw.libgdxgeneral.ButtonAccessor;
import com.mw.libgdxgeneral.ActorAccessor;

public class TicketCell extends Cell
{
	/**
	 * Unscaled size used for the daub popup's text in playDaubAnim; the constructor uses its own
	 * labelSize argument instead.
	 */
	final public static float LABEL_SIZE_TICKET = 32;
	/**
	 * Set by showPowerUp and cleared by removePowerUp; playPowerUpAnim switches on it, so calling
	 * that while it is null throws.
	 */
	public PowerUP powerUp = null;
	/**
	 * Becomes true in playDaubAnim and is never reset in this class.
	 */
	public boolean strikedOff = false;
	private Image powerUpImage;
	private Ticket ticket;
	/**
	 * Empty widget covering the whole cell, added first so every later child draws above it.
	 */
	Widget touchWidget;

	public TicketCell(Ticket t, TambolaGameType type, float cellwidth, float cellheight, TextButton.TextButtonStyle style, float labelSize)
	{
		super(cellwidth, cellheight);
		ticket = t;

		touchWidget = new Widget();
		touchWidget.setWidth(cellwidth);
		touchWidget.setHeight(cellheight);
		touchWidget.setPosition(getWidth() / 2 - touchWidget.getWidth() / 2, getHeight() / 2 - touchWidget.getHeight() / 2);
		addActor(touchWidget);

		// Starts hidden; mark and unmark only toggle its visibility.
		markedImage = new Image(Assets.checked);
		Utils.resize1(markedImage, "daub_symbol_t90");
		markedImage.setPosition(getWidth() / 2 - markedImage.getWidth() / 2, getHeight() / 2 - markedImage.getHeight() / 2);
		markedImage.setVisible(false);
		addActor(markedImage);

		// 1 = center alignment
		align(1);
		number_label = new MyTextButton(" ", style);
		number_label.setDisabled(true);// this is done to prevent the label from firing events
		// The scale makes twice the font's "M" height equal the adjusted labelSize, e.g. "M" 20
		// high and adjusted size 32 gives scale 0.8.
		number_label.getLabel().setFontScale(Utils.adjustWid1(labelSize) / (number_label.getStyle().font.getBounds("M").height * 2));
		fontscale = number_label.getLabel().getFontScaleX();
		number_label.pack();
		add(number_label);

		// Sizes the cell to fit its children after the label is added.
		pack();
	}

	public void showPowerUp(PowerUP pup)
	{
		powerUp = pup;
		powerUpImage = new Image(PowerUpManager.getPowerUpCellbg(pup));
		Utils.resize1(powerUpImage, "daub_symbol_t90");
		powerUpImage.setPosition(getWidth() / 2 - powerUpImage.getWidth() / 2, getHeight() / 2 - powerUpImage.getHeight() / 2);
		// Inserted directly below markedImage so a later daub still draws over the badge.
		this.addActorBefore(markedImage, powerUpImage);

		ticket.gameTable.screen.anims.animateBusted(powerUpImage);
	}

	public void playPowerUpAnim()
	{
		switch(powerUp)
		{
			case GIFT_SQUARE:
				playGiftAnim();
			break;
			case COIN_SQUARE:
				// A coin square pays a quarter of the ticket price, truncated toward zero: a price
				// of 10 gives 2.5, so 2 coins.
				playGoldAnim((long)(ticket.gameTable.screen.game.gameParameters.ticketPrice * 0.25f));
			break;
			case INSTANT_WIN:
				// On a 90-ball ticket an instant win does nothing here; otherwise it claims for
				// the power-up's own ticket.
				if (!(ticket instanceof Tambola90Ticket))
					ticket.gameTable.screen.claimBingo(powerUp.ticket, true);
			break;
			case DOUBLE_WIN:
				// Zero coins skips the money popup but still plays the sound and star animation;
				// the multiplier is then set to 2.
				playGoldAnim(0);
				ticket.gameTable.screen.powerupScoreMultiplier = 2;
			break;
		}
	}

	public void removePowerUp()
	{
		powerUp = null;
		powerUpImage.remove();
	}

	public void playGoldAnim(long coins)
	{
		// Only the text popup depends on coins; the sound, the money total and the star animation
		// happen even when coins is 0.
		if (coins > 0)
		{
			TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(null, null, null, null);
			style.font = Assets.font1;
			style.fontColor = Color.WHITE;

			Group g = new Group();
			MyTextButton text = new MyTextButton("$" + String.valueOf(coins), style);
			text.setBackground(new NinePatchDrawable(Assets.clock_bg));
			text.setDisabled(true);
			text.getLabel().setFontScale(Utils.adjustWid1(25) / (number_label.getStyle().font.getBounds("M").height * 2));
			text.pack();
			Image m = new Image(Assets.blackbg);
			// The group is two-thirds of the text's width and half its height; e.g. 90×40 text
			// gives a 60×20 group, text at (-30,-10) and the black image at (-15,0).
			m.setSize(text.getWidth() * 2 / 3, text.getHeight() / 2);
			g.setSize(text.getWidth() * 2 / 3, text.getHeight() / 2);
			g.addActor(m);
			g.addActor(text);
			g.setPosition(getWidth() / 2 - g.getWidth() / 2, getHeight() / 2 - g.getHeight() / 2);
			text.setPosition( - text.getWidth() / 3, - text.getHeight() / 4);
			m.setPosition( - text.getWidth() / 6, 0);
			addActor(g);

			Object[] obj = { g };

			// Scales the group to 2 over 0.2 s after a 0.1 s delay, then tweens opacity to 1 after
			// a further 0.5 s.
			Timeline.createSequence()
				.push(Tween.to(g, ActorAccessor.SCALE_XY, .2f)
					.delay(.1f)
					.ease(Expo.OUT)
					.target(2, 2))
				.push(Tween.to(g, ActorAccessor.OPACITY, .2f)
					.delay(.5f)
					.target(1))
				.setUserData(new UserData(AllAnimations.REMOVEACTOR, obj))
				.setCallbackTriggers(TweenCallback.COMPLETE)
				.setCallback(ticket.gameTable.screen.anims.tweenCallback)
				.start(PlayingScreen.manager);
		}
		ticket.gameTable.screen.anims.playSound(Assets.s_goldAnim);
		// Accumulates every payout, including zero, into the screen's power-up bonus.
		ticket.gameTable.screen.extraMoneyFromPowerUps += coins;

		AnimActor act = new AnimActor(Assets.goldAnim);
		Utils.resize1(act, "star_animation1");
		act.setPosition(getWidth() / 2 - act.getWidth() / 2,
			getHeight() / 2 - act.getHeight() / 2);
		addActor(act);
	}

	public void playDaubAnim()
	{
		strikedOff = true;
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(null, null, null, null);
		style.font = Assets.font1;
		style.fontColor = Color.WHITE;

		// Copies the current number into a white popup before number_text is cleared below.
		MyTextButton text = new MyTextButton(number_label.getText().toString(), style);
		text.setBackground(new NinePatchDrawable(Assets.clock_bg));
		text.setDisabled(true);
		text.getLabel().setFontScale(Utils.adjustWid1(LABEL_SIZE_TICKET) / (number_label.getStyle().font.getBounds("M").height * 2));
		text.pack();
		text.setPosition(number_label.getX() - text.getWidth() / 4, number_label.getY() - text.getHeight() / 4);
		addActor(text);

		Object[] obj = { text };

		// Grows the popup to 1.8 over 0.2 s, then after 0.2 s shrinks it to 0.2 over 0.2 s.
		Timeline.createSequence()
			.push(Tween.to(text, ButtonAccessor.SCALE_XY, .2f)
				.delay(0)
				.target(1.8f, 1.8f))
			.push(Tween.to(text, ButtonAccessor.SCALE_XY, .2f)
				.delay(.2f)
				.target(.2f, .2f))
			.setUserData(new UserData(AllAnimations.REMOVEACTOR, obj))
			.setCallbackTriggers(TweenCallback.COMPLETE)
			.setCallback(ticket.gameTable.screen.anims.tweenCallback)
			.start(PlayingScreen.manager);
		// A value of -1 makes draw drop the number label on the next frame; the daub animation
		// replaces the static daub image.
		number_text = -1;
		markedImage.setVisible(false);

		AnimActor act = new AnimActor(Assets.daubAnim);
		Utils.resize1(act, "daub_animation1");
		act.setPosition(getWidth() / 2 - act.getWidth() / 2,
			getHeight() / 2 - act.getHeight() / 2);
		addActor(act);
	}

	public void playGiftAnim()
	{
		ticket.gameTable.screen.anims.playSound(Assets.s_goldAnim);
		// Credits the shop item matching the power-up id, so powerUp must still be set when this
		// runs.
		ticket.gameTable.screen.game.platFormSpecific.getShopData().getItem(powerUp.id).addItem();
		Image gift = new Image(PowerUpManager.getGiftImage(powerUp.id));
		Utils.resize1(gift, "shopitem_rolex");
		gift.setPosition(getWidth() / 2 - gift.getWidth() / 2, getHeight() / 2 - gift.getHeight() / 2);
		addActor(gift);

		Object[] obj = { gift };

		Timeline.createSequence()
			.push(Tween.to(gift, ActorAccessor.SCALE_XY, .2f)
				.delay(.1f)
				.ease(Expo.OUT)
				.target(1.2f, 1.2f))
			.push(Tween.to(gift, ActorAccessor.OPACITY, .2f)
				.delay(.5f)
				.target(1))
			.setUserData(new UserData(AllAnimations.REMOVEACTOR, obj))
			.setCallbackTriggers(TweenCallback.COMPLETE)
			.setCallback(ticket.gameTable.screen.anims.tweenCallback)
			.start(PlayingScreen.manager);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		// The label's font colour is rewritten every frame, so it follows the ticket's current
		// highlight and normal colours.
		if (number_text <= 0)
			removeActor(number_label);
		else if (marked)
			number_label.getStyle().fontColor = ticket.highlightColor;
		else
			number_label.getStyle().fontColor = ticket.normalColor;
		super.draw(batch, parentAlpha);
	}

	@Override
	public void mark()
	{
		// Repeated calls do nothing while the cell is already marked.
		if (!marked)
		{
			marked = true;
			markedImage.setVisible(true);
		}
	}

	@Override
	public void unmark()
	{
		if (marked)
		{
			marked = false;
			markedImage.setVisible(false);
		}
	}
}
