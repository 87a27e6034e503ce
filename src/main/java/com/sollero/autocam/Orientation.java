/*
 * Which device edge is up, chosen from the roll angle in CameraFragment.
 */
package com.sollero.autocam;

enum Orientation
{
	TOP_SIDE_UP,
	LEFT_SIDE_UP,
	RIGHT_SIDE_UP,
	BOTTOM_SIDE_UP;
}
