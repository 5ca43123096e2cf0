/*
 * Draws a numbered chip as a Group whose size is the background image's size, because getWidth and
 * getHeight report the background rather than the Group. The constructor adds the background
 * first, then asks the table for a header for the number. With a header it stacks the header above
 * the number; without one it centres the number alone, placing everything against the background's
 * size. Scaling goes through setScaleX and setScaleY, which scale the background and multiply each
 * label's base font scale instead of changing the Group's own scale, and the scale getters read
 * the value back from the background.
 */
package com.zalveren.tambola;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.tambola.components.TambolaTable;
import com.zalveren.tambola.utils.ErrorHandler;

public class Chip extends Group
{
	private Image bg;

	public Label number_label;
	/**
	 * Stays null when the table returns no header or an empty one; the scale setters check for
	 * this.
	 */
	public Label number_header;
	
	/**
	 * Base font scale fixed in the constructor; the setters multiply it by the requested scale, so
	 * repeated calls don't compound. It stays 1.0 when there is no header.
	 */
	public float fontscaleHeader = 1.0f;
	
	public float fontscaleLable = 1.0f;
	
	public Chip(TambolaTable table, int number, Sprite bgSprite)
	{

		bg = new Image(bgSprite);
		Utils.resize1(bg,"chipbg_75");
		bg.setPosition(0, 0);

		addActor(bg);

		String header = table.getHeaderFromNumber(number);

		if(header != null && !header.equals(""))
		{
			number_header = new Label(header, table.chipHeaderStyle);
			// Divides the adjusted target by twice the height of "M" in the label's font, so that
			// letter ends up about half the target high; a target of 32 with an "M" 8 high gives
			// scale 2.
			number_header.setFontScale(Utils.adjustWid1(32)/(number_header.getStyle().font.getBounds("M").height * 2));
			
			fontscaleHeader = number_header.getFontScaleX();
			
			number_header.pack();
			
			number_header.setAlignment(Align.bottom);
			// Centred horizontally, with its bottom at 26/64 plus 1/8 of the chip height, so a
			// 64-high chip puts it at 34.
			number_header.setPosition(getWidth() / 2 - number_header.getWidth() / 2,getHeight() * 26f / 64f + getHeight() / 8);
			
			number_header.setOrigin(number_header.getWidth() / 2,0);
			addActor(number_header);
			
			number_label = new Label(String.valueOf(number), table.chipStyle);
			number_label.setFontScale(Utils.adjustWid1(38) / (number_label.getStyle().font.getBounds("M").height * 2));
			
			fontscaleLable = number_label.getFontScaleX();
			
			number_label.pack();
			number_label.setPosition(getWidth() / 2 - number_label.getWidth() / 2,getHeight() / 12);

			number_label.setOrigin(number_label.getWidth() / 2,number_label.getHeight());
			number_label.setAlignment(Align.top);
			addActor(number_label);
			
		}
		else
		{
			number_label = new Label(String.valueOf(number), table.chipStyle);
			number_label.setFontScale(Utils.adjustWid1(45) / (number_label.getStyle().font.getBounds("M").height * 2));
			
			fontscaleLable = number_label.getFontScaleX();
			
			number_label.pack();
			
			number_label.setAlignment(Align.center);
			number_label.setPosition(getWidth() / 2 - number_label.getWidth() / 2,getHeight() / 2 - number_label.getHeight() / 2);
			
			addActor(number_label);
			
		}
		
		
		// Both origins are placed at the centre so scaling pivots about the middle of the chip.
		bg.setOrigin(bg.getWidth() / 2,bg.getHeight() / 2);
		setOrigin(getWidth() / 2,getHeight() / 2);
	}
	
	@Override
	public void setScaleX(float scaleX)
	{
		// A failure goes to ErrorHandler and is not rethrown, so the background and labels can be
		// left at different scales.
		try
		{
			bg.setScaleX(scaleX);
			number_label.setFontScaleX(fontscaleLable * scaleX);
			
			if(number_header != null)
			{
				number_header.setFontScaleX(fontscaleHeader * scaleX);
			}
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	@Override
	public void setScaleY(float scaleY)
	{
		try
		{
			bg.setScaleY(scaleY);
			number_label.setFontScaleY(fontscaleLable * scaleY);
			
			if(number_header != null)
			{
				number_header.setFontScaleY(fontscaleHeader * scaleY);
			}
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
	}
	
	@Override
	public float getScaleX()
	{
		try
		{
			return bg.getScaleX();
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
		
		// Reached only when reading the background's scale fails.
		return 1;
	}
	
	@Override
	public float getScaleY()
	{
		try
		{
			return bg.getScaleY();
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}
		
		return 1;
	}
	
	@Override
	public float getWidth()
	{
		return bg.getWidth();
	}
	
	@Override
	public float getHeight()
	{
		return bg.getHeight();
	}
	
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) 
	{
		super.draw(batch, parentAlpha);
	}
}
