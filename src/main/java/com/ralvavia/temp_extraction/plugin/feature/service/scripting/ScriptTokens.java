package com.ralvavia.temp_extraction.plugin.feature.service.scripting;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a holder of reserved word definitions as well as supported API method definitions.
 *
 */
public abstract class ScriptTokens {


    /**
     * Script-callable function names. These three are also entered into RESERVED below.
     */
    public static final String DICE_FUNCTION_CALL = "dice";

    public static final String FUNCTION_CALL     = "func";

    public static final String LOCK_CALL         = "lock";

    /**
     * Predefined script instance name for regular  logging.
     */
    public final static String ROLE           = "role";

    /**
     * Predefined script instance name for map service access.
     * <p>
     * <note>
     * The specific use of this instance access to map is that you only get spell's AOE description. Anything that you do with this AOE is not applyed into map.
     * See {@link MapView} used to apply any action into map
     * </note>
     */
    public final static String MAP            = "map";
    /**
     * Predefined script instance name for map manipulation to functions
     * to have changes applyed and visible.
     */
    public final static String MAPVIEW        = "mapView";

    /**
     * Predefined script instance name for {@link LoggerAPI} usaage
     */
    public final static String CONSOLE        = "console";

    /**
     * Predefined script instance name for feature description parsing
     */
    public final static String FEATURE        = "feature";

    /**
     * See {@link ScriptTokens#ACTOR} and {@link ScriptTokens#CASTER}
     */
    public static final String CASTER = "caster";

    /**
     * See {@link ScriptTokens#CASTER} and {@link ScriptTokens#CASTER}
     */
    public static final String ACTOR = "actor";

    /**
     * Predefined script instance name for script target creature. This name never be used for scripts like spell scrpit.
     * Used only if between caster and target that feature were used by not in feature description method.
     * see {@link ScriptTokens#CASTER} and {@link ScriptTokens#TARGET}
     */
    public static final String TARGET = "target";

    /**
     * Predefined script instance name for target creature set
     */
    public static final String TARGETS = "targets";

    /**
     * Predefined script instance name for targets list
     */
    public static final String TARGETS_IN_PLAY = "targetsInPlay";

    /**
     * Predefined script instance name for caster in game instance
     */
    public static final String CASTER_IN_PLAY = "casterInPlay";

    /**
     * Predefined script instance name for actor in game instance
     */
    public static final String ACTOR_IN_PLAY = "actorInPlay";
    
    /**
     * Predefined script instance name for lights binding.
     */
    public static final String LIGHT = "light";

    /**
     * Predefined script instance name for binding effects during scripting.
     */
    public static final String EFFECT = "effect";

    /**
     * prefined scripting variable instance name for holding class level information.
     */
    public static final String CLASS_LEVEL = "classLevel";

    /**
     * Predefined scripting class level binding instance name.
     */
    public static final String CLASS_BINDER = "classBinder";

    /**
     * Predefined time source instance name.
     */
    public static final String TIME = "time";

    /**
     * Predefined name for {@link GameLogTokenAPI} scripting
     */
    public static final String GAMELOGTOKEN = "gameLogToken";

    /**
     * Predefined name for {@link PDFManagerAPI}
     */
    public static final String PDFMANAGER = "pdfManager";

    /**
     * Predefined name for {@link HTMLManagerAPI}
     */
    public static final String HTMLMANAGER = "htmlManager";

    public static final String GAME_NATIVE = "gameNative";
    
    /** 
     * Role-specific logging reserved name
     */
    public static final String GAMELOG = "gamelog";
    
    public static final String CHANNELS = "channels";


    /**
     * Predefined name for line multiplying.
     */
    public static final String MULT = "mult";

    /** 
     * Predefined list of reserved token names.
     */
    public static final List<String> RESERVED = new ArrayList<String>();

    /**
     * Not added to RESERVED.
     */
    public static final String POOL    = "pool";

    /**
     * JavaScript declaration keywords. Only their entries in RESERVED use them, so they stay
     * private.
     */
    private static final String JS_FUNCTION = "function";
    private static final String JS_CONST = "const";
    private static final String JS_VAR = "var";
    private static final String JS_LET = "let";
    
    static{
        // Only the names added here are reserved. Other instance names such as ACTOR, TARGETS,
        // MAP, CONSOLE and ROLE are not in the list. RESERVED is a mutable ArrayList shared by all
        // users of this class, so anything added at runtime becomes reserved for everyone.
        RESERVED.add(FEATURE);
        RESERVED.add(CASTER);
        RESERVED.add(TARGET);
        RESERVED.add(LIGHT);
        RESERVED.add(EFFECT);
        RESERVED.add(MULT);
        RESERVED.add(CLASS_LEVEL);
        RESERVED.add(CLASS_BINDER);

        RESERVED.add(DICE_FUNCTION_CALL);
        RESERVED.add(FUNCTION_CALL);
        RESERVED.add(LOCK_CALL);

        // The JavaScript keywords share one list with the binding names above, so a check against
        // RESERVED cannot tell which kind of name it matched.
        RESERVED.add(JS_FUNCTION);

        RESERVED.add(JS_VAR);
        RESERVED.add(JS_LET);
        RESERVED.add(JS_CONST);
    }
}
