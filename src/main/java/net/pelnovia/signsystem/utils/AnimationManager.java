/*
 * Keeps one static counter cycling 1 through 9, shared by all instances.
 */
package net.pelnovia.signsystem.utils;

public class AnimationManager {

	public static int animationCount = 1;

	public static void updateAnimationCount() {
		animationCount++;
		// Reaching 10 wraps back to 1.
		if (animationCount >= 10)
			animationCount = 1;
	}

	public int getAnimationCount() {
		return animationCount;
	}

}
