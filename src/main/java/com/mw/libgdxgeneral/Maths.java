/*
 * Plane geometry helpers on floats and libgdx Vector2. They compute distance, midpoints and
 * quarter points, and build three offset points between two ends for a curve.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.math.Vector2;

public class Maths {

	/**
	 * Arguments run x1, x2, y1, y2: (0,0) to (3,4) is calculateDistance(0, 3, 0, 4) = 5.
	 */
	public static double calculateDistance(float x1, float x2, float y1, float y2){
		return Math.sqrt(Math.pow(y2-y1, 2)+Math.pow(x2-x1, 2));
	}
	
	public static Vector2 calculateMidPoint(Vector2 p1, Vector2 p2){
		return new Vector2((p1.x+p2.x)/2, (p1.y+p2.y)/2);
	}
	
	/**
	 * The point a quarter of the way from p1 toward p2; calculateMidPointUp gives the
	 * three-quarter point.
	 */
	public static Vector2 calculateMidPointDown(Vector2 p1, Vector2 p2){
		Vector2 mPoint = calculateMidPoint(p1, p2);
		return calculateMidPoint(p1, mPoint);
	}
	
	public static Vector2 calculateMidPointUp(Vector2 p1, Vector2 p2){
		Vector2 mPoint = calculateMidPoint(p1, p2);
		return calculateMidPoint(mPoint, p2);
	}
	
	public static Vector2[] makeWavePointsForCurve(Vector2 p1, Vector2 p2){
		Vector2[] arr = new Vector2[3];
		arr[0] = calculateMidPointDown(p1, p2);
		arr[1] = calculateMidPoint(p1, p2);
		arr[2] = calculateMidPointUp(p1, p2);
		
		// Pushes the points right by 15, 30, 15: p1 (0,0) and p2 (0,100) give (15,25), (30,50) and
		// (15,75).
		arr[0] = new Vector2(arr[0].x+15, arr[0].y);
		arr[1] = new Vector2(arr[1].x+30, arr[1].y);
		arr[2] = new Vector2(arr[2].x+15, arr[2].y);
		return arr;
	}
	
}
