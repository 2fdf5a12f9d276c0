/*
 * Actor for a game master: the name shown is the given name with "GM " in front, and the image is
 * always creature image 0.
 */
package com.calsatro.d20.common.actor;

import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Image;

public class D20Actor_Judge extends D20Actor
{
	private final String _name;

	public static String formatJudgeName(String name)
	{
		return "GM "+name;
	}

	public D20Actor_Judge(String name)
	{
		_name = name;
	}

	@Override
	public String declareName()
	{
		return formatJudgeName(_name);
	}

	@Override
	public Image declareImage(ImageProvider imgProvider)
	{
		return imgProvider.getCreatureImage((short)0);
	}
}
