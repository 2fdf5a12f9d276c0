/*
 * Holds a tab name and the set of channel names that the game log pane checks through
 * isSubscribedTo to filter entries. Adding a channel twice has no effect. accessChannels returns
 * the live set, so changes made through it change the subscription.
 */
package com.calsatro.d20.common.gamelog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The name of one game log tab and the channels (GameLogEntry.Type) it shows. A new model
 * subscribes to every channel.
 */
public class EnhancedGameLogSubscriptionModel implements Serializable {
	private static final long serialVersionUID = -4471690302893426016L;

	public static final String DEFAULT_NAME = "Game Log";

	private String _name;

	private final Set<String> _channels = new LinkedHashSet<String>();

	public EnhancedGameLogSubscriptionModel() {
		this(DEFAULT_NAME);
	}

	public EnhancedGameLogSubscriptionModel(String name) {
		_name = name;
		// Because every channel starts subscribed, a new tab shows every entry until the user
		// turns channels off.
		_channels.addAll(Arrays.asList(GameLogEntry.Type.CHANNELS));
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void clearSubscriptions() {
		_channels.clear();
	}

	public void addChannel(String channel) {
		_channels.add(channel);
	}

	public void removeChannel(String channel) {
		_channels.remove(channel);
	}

	public boolean isSubscribedTo(String channel) {
		return _channels.contains(channel);
	}

	public Set<String> accessChannels() {
		return _channels;
	}
}
