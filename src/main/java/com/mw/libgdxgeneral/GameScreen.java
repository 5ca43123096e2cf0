package com.mw.libgdxgeneral;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.IntIntMap;

/**
 * Base of the game's screens. The constructor makes this screen the input processor and keeps
 * BACK from finishing the activity, so BACK reaches keyDown(KeyCode). A subclass that needs its
 * own processors installs them after calling super.
 */
public abstract class GameScreen<T extends Game> implements Screen, InputProcessor {

	public T game;

	/**
	 * Key-downs seen per key since its last key-up.
	 */
	private final IntIntMap pressCounts = new IntIntMap();

	/**
	 * A key event: count is 1 on the first key-down of a press and goes up with each repeat until
	 * the key is released.
	 */
	public class KeyCode {
		public int key;
		public int count;

		public KeyCode(int key, int count) {
			this.key = key;
			this.count = count;
		}
	}

	public GameScreen(T game) {
		this.game = game;
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);
	}

	public boolean keyDown(KeyCode keyCode) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		int count = pressCounts.get(keycode, 0) + 1;
		pressCounts.put(keycode, count);
		return keyDown(new KeyCode(keycode, count));
	}

	@Override
	public boolean keyUp(int keycode) {
		pressCounts.remove(keycode, 0);
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
