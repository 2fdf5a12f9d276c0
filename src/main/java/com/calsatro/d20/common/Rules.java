/*
 * Keeps one shared instance that tracks the active game system and its rules class, picked from
 * rules plugins found under judge/addon/rules/ or from the built-in default. Encrypted rule jars
 * are decrypted and injected into the plugin locator before each scan. Reflection helpers resolve
 * dotted paths that start with "Rules" against that class, either reading a static field or
 * invoking a method on a fresh instance of a nested class. It also keeps a registry of executor
 * services keyed by name, which creates pools on demand, replaces them, and stops them through
 * stop.
 */
package com.calsatro.d20.common;

import com.ralvavia.plugin.api.rules.RulesPlugin;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.plugin.Factory;
import com.calsatro.common.plugin.HotFactoryLocator;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeFolderManager;
import com.calsatro.d20.dm.transport.channel.GameAndMapPayload;
import com.calsatro.util.CryptUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

public class Rules<P extends D20PreferencesModel> {



    /**
     * Volatile so that the double-checked read in getInstance never sees a partly built object.
     */
    private volatile static Rules instance ;

    private final static Logger lg = LoggingManager.getLogger(Rules.class);

    public final static String DEFAULT = "Default";
    public static GameAndMapPayload _payload;
    public static PublicMapModel _mapPC;

    /**
     * Field initializers have already run here, so the parameter arrays exist and SYSTEM is still
     * null. The setRules(null, null) call therefore always installs the default rules class.
     */
    private Rules() {
        super();
        paramString[0] = String.class;
        paramInt[0] = Integer.TYPE;
        loadedGamesystems = new ArrayList<String>();
        if (null == SYSTEM)
            setRules(null, null);
        threadPools = new HashMap<String, ExecutorService>();
    }

    /**
     * The volatile field is read once into a local and checked again under the class lock, so
     * racing threads build only one instance.
     */
    public static Rules getInstance() {
        Rules localInstance = instance;
        if (localInstance == null) {
            synchronized (Rules.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Rules();
                }
            }
        }
        return localInstance ;
    }


    private AbstractApp abstractApp;

    public HashMap<String, ExecutorService> threadPools;


    public AbstractApp getAbstractApp() {
        return abstractApp;
    }

    public void setAbstractApp(AbstractApp abstractApp) {
        this.abstractApp = abstractApp ;
    }


    /**
     * A null app, a null name or "Default" selects the built-in rules. Otherwise every plugin
     * whose name matches, ignoring case, sets the class and name, so the last match wins.
     * rulesClass is not cleared before the loop, so with no match the class set earlier stays, and
     * the default is loaded only if none was ever set.
     */
    public void setRules(String rules, AbstractApp app) {
        if ((app == null) || (rules == null) || (rules.equals(DEFAULT))) {


            setUpDefaultRules() ;
            return;
        }

        for(RulesPlugin plugin : locateRulesPlugins(app))
        {
            if(plugin.getGameSystemName().equalsIgnoreCase(rules))
            {
                this.rulesClass = plugin.getRulesClass();
                setSYSTEM(plugin.getGameSystemName());

                if(app.accessGame() != null)
                {
                    app.accessGame().setGameSystem(plugin.getGameSystemName());
                    if (app instanceof DM)
                        ((DM)app).accessCommonDataSyncManager().update();
                }

            }
        }

        if(this.rulesClass == null)
           setUpDefaultRules();

        // Add-on preferences are reloaded last, after rulesClass and SYSTEM hold their final
        // values.
        app.accessPreferences().loadAddOnPrefsFromRules();

    }

    /**
     * If the default class cannot be loaded, the exception is ignored and rulesClass and SYSTEM
     * keep their old values.
     */
    private void setUpDefaultRules() {
        try {
            this.rulesClass = Class.forName(DEFAULT_RULES);
            this.setSYSTEM(DEFAULT);
        } catch (ClassNotFoundException e) {
            ;
        }
    }

    /**
     * Holds the game system name. The fallback sets it to "Default".
     */
    public String SYSTEM = null;
    /**
     * This is the root class used for paths that begin with "Rules".
     */
    public Class rulesClass;


    public String getSYSTEM() {
        return SYSTEM;
    }

    public void setSYSTEM(String SYSTEM) {
        this.SYSTEM = SYSTEM;
    }

    public static final String PATHBASE = "com.calsatro.d20.common.";
    private static final String DEFAULT_RULES = PATHBASE + "D20Rules";
    /**
     * Cache of game system names, filled by getAvailableGameSystems and emptied by
     * rescanGameSystems.
     */
    public List<String> loadedGamesystems;



    /**
     * Reads a static field by path. A path starting with "Rules" resolves
     * against the active rules class; the field is looked up in a matching
     * nested class if one exists, otherwise on the class itself.
     */
    public Object getFieldValue(String path) throws Exception {
        // Example: "Rules.Size.SMALL" gives firstIndex 5 and index 10. The nested name is then
        // rulesClass's name plus ".Size", and the field name is "SMALL". With no dot at all,
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        int index = path.lastIndexOf(".");

        int firstIndex = path.indexOf(".");
        String rules = path.substring(0, firstIndex);

        String className = null;

        Class cls = null;

        if (rules.equals("Rules"))
            cls = rulesClass;
        else
            cls = Class
                    .forName(path.substring(0, index));
        // The middle of the path is appended to the outer class name. A path with one dot adds
        // nothing, so no nested class matches and the public field on the class itself is read.
        className = cls.getName() + path.substring(firstIndex, index);
        Class[] cs = cls.getDeclaredClasses();
        Class target = null;
        for (int i = 0; i < cs.length; i++) {
            String name = cs[i].getCanonicalName();
            // Canonical names write nested classes with dots, which matches the dotted form built
            // above.
            if (name.equals(className)) {
                target = cs[i];
            }
        }


        String fieldName = path.substring(index + 1);






        Field f;
        if (target != null) {
            // A nested target uses getDeclaredField, which ignores inherited fields. The class
            // itself uses getField, which finds only public fields, inherited ones included. A
            // Class object is passed to get, which is ignored only for static fields.
            f = target.getDeclaredField(fieldName);

            return f.get(target);
        } else {
            f = cls.getField(fieldName);
            return f.get(cls);
        }

    }

    /**
     * This method can be used to call D20 code with complete abstraction of the
     * system. The path names a nested class of the rules class and a method
     * in it, ex: Rules.classNameInRulesClass.method
     *
     * The nested class is instantiated and the first declared method with the
     * given name is invoked on it.
     *
     * @param path
     *            - The path to the method.
     * @param params
     *            - Params passed directly to the invoked method.
     * @return Object -- The value returned by the invoked method, or null if
     *         no matching method was found.
     */


    public synchronized Object invokeMethod(String path, Object... params)
            throws Exception {
        // Example: "Rules.Ability.roll" looks for the nested class rulesClass's name plus
        // ".Ability" and a method named "roll".
        int index = path.lastIndexOf(".");
        int firstIndex = path.indexOf(".");
        // The nested name is always built from rulesClass, even when the first segment is not
        // "Rules".
        String className = rulesClass.getName() + path.substring(firstIndex, index);
        String methodName = path.substring(index + 1);
        String rules = path.substring(0, firstIndex);

        Class cls = null;
        if (rules.equals("Rules"))
            cls = rulesClass;
        else
            cls = Class
                    .forName(path.substring(0, index));
        Class[] cs = cls.getDeclaredClasses();
        for (Class c : cs) {

            String cname = c.getCanonicalName();
            if (cname.equals(className)) {
                Method[] ms = c.getDeclaredMethods();
                // Methods are matched by name only, and getDeclaredMethods returns them in no
                // fixed order, so with overloads any one of them may be chosen. The params must
                // fit that method's signature.
                for (Method m : ms) {
                    String name = m.getName();
                    if (name.equals(methodName)) {
                        // A new instance is made on every call, so the nested class needs a
                        // no-argument constructor it can reach.
                        Object obj = c.newInstance();

                        return m.invoke(obj, params);
                    }
                }
            }

        }
        // A null result can also come from a void or null-returning method, so callers cannot tell
        // the two apart.
        return null;
    }



    public Class[] noparams = new Class[0];
    public static final byte NONE = -127;
    /**
     * The constructor fills this with String.class and paramInt with int.class, giving
     * one-argument parameter-type lists.
     */
    public Class[] paramString = new Class[1];
    public Class[] paramInt = new Class[1];

    public static enum PowerAttack {
        Default("Default"), NA("N/A"), ThreeFive("3.5"), Pathfinder("Pathfinder");
        public final String name;

        PowerAttack(String name) {
            this.name = name;
        }

        /**
         * Returns the display label, so ThreeFive prints as "3.5".
         */
        public String toString() {
            return this.name;
        }
    }


    /**
     * A cache of zero or one entry is refilled by adding every plugin name and then "Default" if
     * it is absent. A larger cache is returned as it stands. The list is sorted in place and the
     * same object is returned, so changes made by callers reach the cache.
     */
    public List<String> getAvailableGameSystems(AbstractApp app) {

        if (loadedGamesystems.isEmpty() || loadedGamesystems.size() == 1) {


            for (RulesPlugin rulesPlugin: locateRulesPlugins(app))
            {
                loadedGamesystems.add(rulesPlugin.getGameSystemName());
            }

            if(!loadedGamesystems.contains(DEFAULT))
                loadedGamesystems.add(DEFAULT);

        }


        Collections.sort(loadedGamesystems);
        return loadedGamesystems;
    }


    /**
     * A new locator is built on each call. Failures while decrypting are swallowed, so plugins
     * from plain jars still load. The scan runs after injection so that the decrypted jars are
     * included.
     */
    private List<RulesPlugin> locateRulesPlugins(AbstractApp app) {


        HotFactoryLocator<RulesPlugin> locator = new HotFactoryLocator<RulesPlugin>("judge/addon/rules/");

        try
        {
            decryptAndInjectAddonRules(app, locator);
        }
        catch(Exception heh)
        {

        }


        locator.scanForJarChanges();
        List<RulesPlugin> rules = new ArrayList<>();
        for (Factory<RulesPlugin> fac : locator.getFactories()) {
            rules.addAll(fac.getPlugins());
        }
        return rules;
    }


    /**
     * Each encrypted file in the "rules" category is decrypted with the app's key and injected
     * under its file name. The first failure stops the loop and propagates.
     */
    private void decryptAndInjectAddonRules(AbstractApp app, HotFactoryLocator locator) throws Exception {


        List<File>  filesEncrypted = JudgeFolderManager.locateEncryptedFilesByCategory("rules");

        for (File jar : filesEncrypted)
        {
            byte[] jarBytes = CryptUtil.decrypt(jar, app.getCryptPacket().getKey());
            locator.injectOrReplaceJarBytes(jar.getName(), jarBytes);
        }



    }

    /**
     * Clearing the cache forces getAvailableGameSystems to rebuild it from the plugins.
     */
    public List<String> rescanGameSystems(AbstractApp app) {
        loadedGamesystems.clear();
        return getAvailableGameSystems(app);
    }

    /**
     * A pool is created when the name is missing or its pool has terminated. Otherwise the pool
     * already stored is returned.
     */
    public ExecutorService getThreadPool(String name) {
        if (!threadPools.containsKey(name) || threadPools.get(name).isTerminated()) {

            Instant instant = Instant.now();
            // The time is taken once, so every thread in this pool gets the same name: the pool
            // name followed by epoch milliseconds.
            long eventID = instant.toEpochMilli();

            threadPools.put(name, Executors.newCachedThreadPool(r -> new Thread(r, name + eventID)));
        }

        return threadPools.get(name);
    }

    public ExecutorService getThreadPool(String name, ThreadFactory factory) {
        if (!threadPools.containsKey(name) || threadPools.get(name).isTerminated()) {

            if(factory == null)
                threadPools.put(name, Executors.newCachedThreadPool());
            else
                threadPools.put(name, Executors.newCachedThreadPool(factory));

        }

        return threadPools.get(name);
    }

    public ExecutorService getFixedThreadPool(String name, int threads, ThreadFactory factory) {

        // A count of zero or less is raised to 1. The count applies only when a pool is created,
        // and a live pool is returned unchanged.
        if(threads <= 0)
            threads = 1;

        if (!threadPools.containsKey(name) || threadPools.get(name).isTerminated()) {

            if(factory == null)
                threadPools.put(name, Executors.newFixedThreadPool(threads, new ThreadFactory()
                {
                    @Override
                    public Thread newThread(Runnable r) {

                        // The time is read for each new thread, so thread names carry the time
                        // each thread was created.
                        Instant instant = Instant.now();
                        long eventID = instant.toEpochMilli();
                        return new Thread(r, name + eventID);

                    }
                }));
            else
                threadPools.put(name, Executors.newFixedThreadPool(threads, factory));

        }

        return threadPools.get(name);
    }

    /**
     * A single-thread scheduled executor is created. If a live pool of another kind already uses
     * the name, the cast throws ClassCastException.
     */
    public ScheduledExecutorService getScheduledThreadPool(String name, ThreadFactory factory) {
        if (!threadPools.containsKey(name) || threadPools.get(name).isTerminated()) {

            if(factory == null)
                threadPools.put(name, Executors.newSingleThreadScheduledExecutor());
            else
                threadPools.put(name, Executors.newSingleThreadScheduledExecutor(factory));

        }

        return (ScheduledExecutorService) threadPools.get(name);
    }

    /**
     * The given service is stored only when no live pool has the name, so callers should use the
     * returned executor.
     */
    public ExecutorService getThreadPool(String name, ExecutorService service) {
        if (!threadPools.containsKey(name) || threadPools.get(name).isTerminated())
        {
            threadPools.put(name, service);
        }

        return threadPools.get(name);
    }

    /**
     * A name that is already taken is handed to updateThreadPool, which stops the old pool before
     * storing the new one.
     */
    public void addThreadPool(String name, ExecutorService service)
    {
        if (!threadPools.containsKey(name))
        {
            threadPools.put(name, service);
        }
        else
            updateThreadPool(name, service);
    }

    /**
     * The name must already be registered, or get(name) returns null and this throws
     * NullPointerException. The old pool gets up to five seconds to finish its tasks before the
     * new one replaces it.
     */
    public void updateThreadPool(String name, ExecutorService service)
    {

        threadPools.get(name).shutdown();
        stop(threadPools.get(name), false);

        threadPools.remove(name);
        threadPools.put(name, service);
    }

    /**
     * Pools named BlockerRegion and loopService (ignoring case) are stopped at once. The others
     * are stopped one after another, with up to five seconds each. Clearing the map makes later
     * getThreadPool calls create fresh pools.
     */
    public boolean shutdownThreadPools()
    {
        lg.warn("Shutting down thread executor pools");

        for (Map.Entry<String, ExecutorService> entry: threadPools.entrySet())
        {
            if(entry.getKey().equalsIgnoreCase("BlockerRegion"))
            {
                stop(entry.getValue(), true);
                continue;
            }

            if(entry.getKey().equalsIgnoreCase("loopService"))
            {
                stop(entry.getValue(), true);
                continue;
            }

            stop(entry.getValue(), false);
        }
        threadPools.clear();


        return true;
    }

    /**
     * Turns an interrupt into an unchecked IllegalStateException, so callers need no checked
     * handling.
     */
    public static void sleep(int milliseconds) {
        try {
            TimeUnit.MILLISECONDS.sleep(milliseconds);
        } catch (final InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }



    public Logger getLogger()
    {
        return lg;
    }

    /**
     * When instant is true, shutdownNow interrupts running tasks and the zero-second wait only
     * checks their state. Otherwise, queued tasks may finish within five seconds. An interrupt
     * during the wait forces shutdownNow, and the finally block also forces it whenever the
     * executor has not terminated.
     */
    public static void stop(final ExecutorService executor, boolean instant) {
        try {
            if(instant)
            {
                executor.shutdownNow();
                executor.awaitTermination(0, TimeUnit.SECONDS);
            }
            else
            {
                executor.shutdown();
                executor.awaitTermination(5, TimeUnit.SECONDS);
            }
        }
        catch (final InterruptedException e) {
            lg.warn("termination interrupted");
            executor.shutdownNow();
            return;
        }
        finally {
            if (!executor.isTerminated()) {
                lg.warn("Service shutdown immediately");
                executor.shutdownNow();
            }
        }
    }



    /**
     * Example: "spell" becomes "Spell". An empty string throws StringIndexOutOfBoundsException.
     */
    public static String capitalize(String s) {
        s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
        return s;
    }




}
