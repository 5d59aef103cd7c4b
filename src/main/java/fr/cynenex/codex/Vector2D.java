/*
 * Mutable 2D float vector. set and copyFrom change this vector in place and return it for
 * chaining, while subtract and distance build new vectors and leave their inputs unchanged.
 */
package fr.cynenex.codex;

public class Vector2D {
	public float x;
	public float y;
	
	public Vector2D(){
		
	}
	
	public Vector2D(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public Vector2D(Vector2D vec2){
		this.x = vec2.x;
		this.y = vec2.y;
	}
	
	public static Vector2D subtract(Vector2D vec2A, Vector2D vec2B){
		return new Vector2D(vec2A.x - vec2B.x, vec2A.y - vec2B.y);
	}
	
	public static double distance(Vector2D vec2A, Vector2D vec2B){
		return subtract(vec2A, vec2B).length();
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public Vector2D copyFrom(Vector2D vec2){
		this.x = vec2.getX();
		this.y = vec2.getY();
		return this;
	}
	
	public float length(){
		return (float)Math.sqrt(x*x+y*y);
	}
	
	public Vector2D set(float x, float y){
		this.x = x;
		this.y = y;
		return this;
	}
	
	@Override
	public String toString(){
		// Prints four decimals, such as (1.5000, -2.0000), using the default locale, so the
		// decimal separator may be a comma.
		return String.format("(%.4f, %.4f)", x, y);
	}
}
