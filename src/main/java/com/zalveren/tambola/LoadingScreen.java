/*
 * Queues two texture atlases and two fonts on a static AssetManager, then shows the splash screen
 * on its own stage. Each frame, render advances loading and calls game.beginMultiPlayerGame until
 * beginGame sets game.startGame. Once that flag is set and loading has finished, it passes the
 * atlases and fonts to Assets, disposes the stage and switches to PlayingScreen, just once. The
 * manager stays alive afterwards because the loaded assets remain in use, and unloadAllResources
 * releases them later.
 */
package com.zalveren.tambola;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mw.libgdxgeneral.GameScreen;
import com.zalveren.tambola.utils.ErrorHandler;

public class LoadingScreen extends GameScreen<PokerGame> implements AssetErrorListener
{
	private Stage stage;
	/**
	 * Static so unloadAllResources can reach it; null until a LoadingScreen is built, and each new
	 * one replaces it.
	 */
	public static AssetManager manager = null;
	float totaltime = 0;
	private boolean startGame = false;
	private boolean assetsLoaded = false;
	
	public LoadingScreen(PokerGame game)
	{
		super(game);
		
		totaltime = 0;
		
		{
			assetsLoaded = false;

			manager = new AssetManager();
			manager.setErrorListener(this);
			// Both atlases share the file name common.pack in different folders; get and unload
			// must use the same full paths to find them.
			manager.load(Assets.commonTextureDir  + "/common.pack",TextureAtlas.class);
			manager.load(Assets.textureDir + "/common.pack",TextureAtlas.class);
			
			BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
			params.minFilter = Texture.TextureFilter.Linear;
			params.maxFilter = Texture.TextureFilter.Linear;
			
			manager.load(Assets.fontDir + "/font1.fnt", BitmapFont.class,params);
			manager.load(Assets.fontDir + "/font2.fnt", BitmapFont.class,params);
			
		}
		
		
		stage = new Stage(0,0, true,new SpriteBatch());
		stage.setViewport(Assets.CAMERA_WIDTH, Assets.CAMERA_HEIGHT, false);
		stage.getCamera().position.set(Assets.CAMERA_WIDTH/2, Assets.CAMERA_HEIGHT/2, 0);
		
		stage.addActor(Assets.splashScreen);
	}
	
	
	@Override
	public void render(float delta) 
	{
		// Returns true once every queued asset has finished; it is polled every frame, even after
		// the hand-off.
		boolean done = manager.update();
		
		totaltime += delta;
		
		if(!startGame)
		{
			if(game.startGame && !assetsLoaded && done)
			{
				TextureAtlas atlas1 =  manager.get(Assets.commonTextureDir + "/common.pack", TextureAtlas.class); 
				TextureAtlas atlas2 =  manager.get(Assets.textureDir + "/common.pack", TextureAtlas.class);
				
				try
				{
					// Each Assets step has its own try so one failure does not skip the rest; only
					// font errors are reported, and the others are dropped silently.
					Assets.loadFonts(manager);
				}
				catch(Throwable t)
				{
					ErrorHandler.handleException(t);
				}
				
				try
				{
					Assets.loadCommonTextures(game,atlas1,game.platFormSpecific.getActivity());	
				}
				catch(Throwable t)
				{
				
				}
				
				try
				{
					Assets.loadTextures(game, atlas2);	
				}
				catch(Throwable t)
				{
				
				}
				
				try
				{
					Assets.resizeTextures();
				}
				catch(Throwable t)
				{
					
				}
				
				try 
				{
					assetsLoaded = true;
					// Frees only this screen's stage; the manager and its textures stay loaded for
					// the playing screen.
					dispose();
				} 
				catch (Throwable t)
				{
				
				}
				
				// Hidden without checking that it shows: the hide runs on the UI thread after a
				// show that is still queued there.
				game.platFormSpecific.hideBusyDialog();
				
				game.setScreen(new PlayingScreen(game));
				startGame = true;
			}
			
		}
		
		// Runs every frame until beginGame sets the flag, including while assets are still
		// loading.
		if(!game.startGame)
		{
			game.beginMultiPlayerGame();
		}
		
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1f);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();

    }

	public synchronized void beginGame() 
	{
		game.startGame = true;
		
	}
	
	@Override
	public void dispose()
	{
		stage.dispose();
	}
	
	public static void unloadAllResources()
	{
		manager.unload(Assets.commonTextureDir + "/common.pack");
		manager.unload(Assets.textureDir + "/common.pack");
		manager.unload(Assets.fontDir + "/font1.fnt");
		manager.unload(Assets.fontDir + "/font2.fnt");

		manager.dispose();
	}
	
	@Override
	public void error (AssetDescriptor asset, Throwable throwable)
	{
		Gdx.app.error("AssetManagerTest", "couldn't load asset '" + asset.fileName + "'", (Exception)throwable);
	}
	
	@Override
	public boolean keyDown(KeyCode keyCode)
	{
		// Only a single back press exits; other keys and counts are ignored, and false leaves the
		// event unconsumed.
		if(keyCode.key == Input.Keys.BACK)
		{
			if(keyCode.count == 1)
			{
				try
				{
					Gdx.app.exit();
				}
				catch(Exception t)
				{
				}

			}

		}

		return false;

	}
	
	@Override
	public void resize(int width, int height)
	{
		super.resize(width, height);
		
		Assets.resizeSplashScreen();
	}
	
}
