/*
 * Describes one session participant, either a player or the judge, by name and type, with active
 * and busy flags guarded by the object lock. equals and hashCode use name and type, and compareTo
 * uses only the name, so changing a flag never changes identity or sort position.
 * D20ParticipantBundle relies on equals in merge and on compareTo when it sorts. Only players can
 * have their flags changed: for any other type the setters log a warning and return.
 */
package com.calsatro.d20.common.transport;

import com.evrenix.util.LoggingManager;
import com.calsatro.lf.HTMLTooltip;

import java.io.Serializable;

public final class D20Participant implements Serializable, Comparable<D20Participant>
{
	private static final long serialVersionUID = 3218929632786486393L;

	@Override
	public int compareTo(D20Participant o)
	{
		// Compares by name alone and is case-sensitive; a null name on either side throws.
		return _name.compareTo(o.getName());
	}

	public static enum Type
	{
		Player, Judge
	}

	private String _name;
	private Type _type;
	private boolean _isActive;
	private boolean _isBusy;

	/**
	 * Leaves name and type null and both flags false.
	 */
	public D20Participant()
	{
	}

	public D20Participant(String name, Type type)
	{
		this._name = name;
		this._type = type;
		this._isActive = true;
		this._isBusy = false;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		this._name = name;
	}

	public Type getType()
	{
		return _type;
	}

	public boolean isPlayer()
	{
		return _type == Type.Player;
	}

	public synchronized void setBusy(boolean busy)
	{
		if (!isPlayer())
		{
			LoggingManager.warn(D20Participant.class, "Ignoring attempt to set Judge to not active");
			return;
		}
		_isBusy = busy;
	}

	public synchronized boolean isBusy()
	{
		return _isBusy;
	}

	public synchronized void setActive(boolean active)
	{
		if (!isPlayer())
		{
			LoggingManager.warn(D20Participant.class, "Ignoring attempt to set Judge to not active");
			return;
		}
		_isActive = active;
	}

	public synchronized boolean isActive()
	{
		return _isActive;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal participants hash alike whatever their flags.
		result = prime * result + ((_name == null) ? 0 : _name.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		D20Participant other = (D20Participant) obj;
		if (_name == null)
		{
			if (other._name != null)
				return false;
		}
		else
			if (!_name.equals(other._name))
				return false;
		if (_type == null)
		{
			if (other._type != null)
				return false;
		}
		else
			if (!_type.equals(other._type))
				return false;
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder msg = new StringBuilder();

		if (isPlayer())
			msg.append("Player ");
		else
			msg.append("GM ");

		msg.append(_name);

		if (!isActive())
			msg.append(" (inactive)");

		if (!isBusy())
			msg.append(" (not busy)");

		return msg.toString();
	}

	/**
	 * Builds the role word followed by the name in bold; for an inactive participant it adds a
	 * line break and an italic inactive. The busy flag is not shown.
	 */
	public String declareTooltip()
	{
		final HTMLTooltip ttip = new HTMLTooltip();

		if (isPlayer())
			ttip.append("Player ");
		else
			ttip.append("GM ");

		ttip.bold(_name);

		if (!isActive())
			ttip.br().italic("inactive");

		return ttip.conclude();
	}
}
