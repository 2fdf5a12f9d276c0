/*
 * Keeps up to 4096 RemoteInvocationBridge slots indexed by request number so that replies can find
 * their waiting caller. getAvailableBridge claims an empty slot found through a shared round-robin
 * cursor, remove frees it again, and getBridge looks one up for an arriving response. Writes to
 * the list happen under a lock on the list itself, and signalAll empties every slot while waking
 * each bridge with a null response.
 */
package com.calsatro.transport;

import com.calsatro.transport.exceptions.LocalException;

import java.util.ArrayList;

public class BridgeTable
{
    private static final short TABLE_SIZE = 4096;

    private ArrayList _table;
    // synchronized by increment method
    private volatile short _index = -1;

    public BridgeTable()
    {
        _table = new ArrayList(TABLE_SIZE);
        for(short i = 0; i < TABLE_SIZE; i++)
        {
            _table.add(null);
        }
    }

    /**
     * The cursor starts at -1, so the first call returns 0; after returning 4095 the next call
     * wraps back to 0.
     */
    private synchronized short incIndex()
    {
        _index++;

        if(_index >= TABLE_SIZE || _index < 0) {
            _index = 0;
        }

        return _index;
    }

    /**
     * Locate an unassigned RemoteInvocationBridge in the Table, and return it.
     * The method for locating an index assumes that in the case that a Table is congested, a significant time should
     * be devoted to trying to locate an unassigned bridge (as certain callers to this method insist that a valid bridge
     * must be held!).
     *
     * In other words, if you need to get a free index, and they're all used up, your best bet is to just wait -
     * the returns will come in trickles.
     *
     * The system will "spin" iterating through the array five times, seeking a free index. If none is found, it will
     * "wait" for 2 seconds and try again. This will happen 3 times before it gives up.
     *
     * @return A valid bridge
     * @throws com.calsatro.transport.exceptions.LocalException thrown if no index is found!
     */
    public RemoteInvocationBridge getAvailableBridge() throws LocalException
    {
        Object o = null;

        short index = 0;
        long count = 0;
        int Timeout = 0;
        do
        {
            count++;
            index = incIndex();

            o = _table.get(index);
            // Once more than five full passes (20480 probes) have been made and the current slot
            // is busy, the thread sleeps 2000 ms and starts counting again; the fourth such time
            // ends the loop and the exception below is thrown.
            if(count > TABLE_SIZE * 5 && o != null)
            {
                Timeout++;
                if(Timeout <= 3)
                {
                    try
                    {
                        Thread thisThread = Thread.currentThread();
                        // An interrupted sleep is ignored and the scan simply resumes.
                        thisThread.sleep(2000);
                    }
                    catch(Exception e)
                    {
                    }
                    count = 0;
                    continue;
                }
                else
                {
                    break;
                }
            }
            if(o == null)
            {
                synchronized(_table)
                {
                    // The slot is read again under the lock because another thread may have
                    // claimed it since the unlocked read; if so, continue goes to the loop test
                    // with o non-null and scanning goes on.
                    o = _table.get(index);
                    if(o != null)
                    {
                        continue;
                    }
                    // The bridge is built with its slot index, which is the request number remove
                    // later uses to clear this same slot.
                    RemoteInvocationBridge bridge = new RemoteInvocationBridge(index);
                    _table.set(index, bridge);
                    return bridge;
                }
            }
        }
        while(o != null);

        throw new LocalException("Unable to locate a free local invocation bridge slot!");
    }

    public RemoteInvocationBridge getBridge(short index)
    {
        return (RemoteInvocationBridge) _table.get(index);
    }

    public void remove(RemoteInvocationBridge bridge)
    {
        synchronized(_table)
        {
            _table.set(bridge.getReqNum(), null);
        }
    }

    /**
     * Send an empty response to all the known RemoteInvocationBridge instances and clear the table.
     * A null response should be interpreted as a near fatal error by the receiver.
     */
    public void signalAll()
    {
        synchronized(_table)
        {
            for(short i = 0; i < TABLE_SIZE; i++)
            {
                // set returns the previous occupant, so each slot is cleared and its bridge
                // notified in a single pass.
                RemoteInvocationBridge bridge = (RemoteInvocationBridge) _table.set(i, null);
                if(bridge != null)
                {
                    bridge.responseReceived(null);
                }
            }
        }
    }
}
