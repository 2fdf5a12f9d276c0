/*
 * Evaluates feature value expressions and runs effect scripts. Each public evaluator builds
 * bindings for the caster, target, feature and effect through buildBindings. It then fixes the
 * lock(...) parts in resolveLocks, keyed by the feature use, and hands the text to evaluate.
 * evaluate resolves func(...) calls through evalScript, unwraps dice(...), and tries the
 * Arithmetic parser; when that fails it rolls the dice terms by regex and sends the rest to
 * JavaScript. Shared state is the locked map, the engine looked up once, and the loaded context
 * and bound names that evalScript keeps in the engine scope between its synchronized calls. Rolled
 * dice reach a FeatureEffect through a DiceRecorder.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.scripting;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.logging.log4j.Logger;

/**
 * Evaluates the value expressions of features and runs their scripts.
 * <p>
 * An expression is arithmetic (+ - * / %, parentheses) over numbers and dice: "dice(2d6)" as
 * the dice node writes it, or a bare "2d6". "lock(...)" marks a part that is rolled once per use
 * of a feature and then kept; "func(...)" calls a library script. Anything else (script calls,
 * the names of {@link ScriptTokens}) is handed to the JavaScript engine together with the script
 * context of the library, with the caster, targets, feature and effect bound under their
 * reserved names. Without a JavaScript engine on the class path only the arithmetic is
 * evaluated.
 */
public class ScriptManager {

	/**
	 * Also bound as the console name for scripts, so their output goes to this logger.
	 */
	private static final Logger lg = LoggingManager.getLogger(ScriptManager.class);

	/**
	 * Group 1 is the dice count, which may be empty; group 2 is the number of sides. The word
	 * boundaries keep it from matching inside names: "x2d6" has no match, while "2d6+d4" matches
	 * "2d6" and "d4".
	 */
	private static final Pattern DICE_TERM = Pattern.compile("\\b(\\d*)[dD](\\d+)\\b");

	private final AbstractApp app;

	/**
	 * Values of the lock(...) parts, by feature use and text.
	 */
	private final Map<String, Integer> locked = new HashMap<>();

	/**
	 * Null until peekEngine finds one; it stays null when the runtime has no JavaScript engine.
	 */
	private ScriptEngine engine;
	/**
	 * Set even when the lookup fails, so a missing engine is only searched for once.
	 */
	private boolean engineLookedUp;
	/**
	 * Text of the script context last evaluated, so an unchanged context is not evaluated again.
	 */
	private String loadedContext;
	/**
	 * Names placed in the engine scope by the previous call, removed before the next one binds its
	 * own.
	 */
	private final Set<String> bound = new HashSet<>();

	public ScriptManager(AbstractApp app) {
		this.app = app;
	}

	// ------------------------------------------------------------------ expressions

	/**
	 * The text with each func(...) replaced by the result of the script call inside it. Text
	 * without func(...) is itself taken as a script call; when it can't be evaluated it is
	 * returned as it came.
	 */
	public String processExpression(String text) {
		return processExpression(text, null);
	}

	/**
	 * As {@link #processExpression(String)}, with the creature bound as actor and caster.
	 */
	public String processExpression(String text, GenericCreatureModel creature) {
		// A null text comes back as null.
		if (text == null) {
			return null;
		}
		Map<String, Object> bindings = new HashMap<>();
		// An in-play creature binds its template as actor and caster and itself under the in-play
		// names; any other creature is bound only as actor and caster.
		if (creature instanceof AbstractCreatureInPlay) {
			AbstractCreatureInPlay inPlay = (AbstractCreatureInPlay) creature;
			bindings.put(ScriptTokens.ACTOR, inPlay.getTemplate());
			bindings.put(ScriptTokens.CASTER, inPlay.getTemplate());
			bindings.put(ScriptTokens.ACTOR_IN_PLAY, inPlay);
			bindings.put(ScriptTokens.CASTER_IN_PLAY, inPlay);
		} else if (creature != null) {
			bindings.put(ScriptTokens.ACTOR, creature);
			bindings.put(ScriptTokens.CASTER, creature);
		}
		// For text without func(, the whole text is run as one script, e.g. "caster.getLevel()". A
		// null result, from failure or a missing engine, returns the text unchanged.
		if (!text.contains(ScriptTokens.FUNCTION_CALL + "(")) {
			Object result = evalScript(text, bindings);
			return result == null ? text : toText(result);
		}
		// Inside calls a null result becomes "0", so with "func(a)+1" and a returning 3 the text
		// is "3+1", and if a fails it is "0+1".
		return replaceCalls(text, ScriptTokens.FUNCTION_CALL, inner -> {
			Object result = evalScript(inner, bindings);
			return result == null ? "0" : toText(result);
		});
	}

	/**
	 * Fixes the lock(...) parts of the expression for this use of the feature; the dice outside
	 * them stay, to be rolled at each evaluation.
	 */
	public String processRollOnceDiceExpressions(String expression, FeatureBehaviorInProgress inProgress) {
		return processRollOnceDiceExpressions(expression, null, inProgress);
	}

	public String processRollOnceDiceExpressions(String expression, FeatureEffect effect, FeatureBehaviorInProgress inProgress) {
		if (expression == null) {
			return null;
		}
		// No target is bound, and the class binder falls back to the app's.
		Map<String, Object> bindings = buildBindings(null, inProgress, null);
		String processed = resolveLocks(expression, effect, inProgress, bindings);
		if (effect != null) {
			// The public expression shows the locked values: with lock(1d4) rolling 3,
			// "dice(1d6)+lock(1d4)" reads "1d6+3".
			effect.setPublicExpression(readable(processed));
		}
		return processed;
	}

	/**
	 * The expression in the dice notation of attacks ("2d6+3"); locked parts and script calls
	 * become numbers. An expression that isn't dice and a number comes back as its value.
	 */
	public String resolveToOldDiceFormat(String expression, FeatureBehaviorInProgress inProgress) {
		if (expression == null) {
			// A null expression counts as "0".
			return "0";
		}
		Map<String, Object> bindings = buildBindings(null, inProgress, null);
		String text = resolveLocks(expression, null, inProgress, bindings);
		// Order matters: locks are fixed first, then func(...) calls become numbers, and only then
		// is dice(...) unwrapped.
		text = replaceCalls(text, ScriptTokens.FUNCTION_CALL, inner -> toText(evalScript(inner, bindings)));
		text = replaceCalls(text, ScriptTokens.DICE_FUNCTION_CALL, inner -> inner);
		// Trace: "dice(2d6) + lock(1d4)" with the lock rolling 2 becomes "dice(2d6) + 2", then
		// "2d6 + 2", then the flat "2d6+2".
		String flat = text.replace("(", "").replace(")", "").replaceAll("\\s+", "");
		try {
			new Dice().ParseDice(flat);
			return flat;
		} catch (DiceFormatException e) {
			// When Dice rejects the flat text, the unflattened text is evaluated instead, so its
			// parentheses still group.
			return String.valueOf(evaluate(text, bindings, null));
		}
	}

	public int evalExpression(String expression, FeatureBehaviorInProgress inProgress) {
		Map<String, Object> bindings = buildBindings(null, inProgress, null);
		// The feature's current effect keys the locks and receives the rolled dice.
		FeatureEffect effect = inProgress == null ? null : inProgress.getEffectInProgress();
		return evaluate(resolveLocks(expression, effect, inProgress, bindings), bindings, effect);
	}

	/**
	 * Evaluates the effect's action value; the dice rolled are kept on the effect.
	 */
	public int evalExpression(FeatureEffect effect, FeatureBehaviorInProgress inProgress) {
		// A plain value becomes its decimal text, e.g. 5 becomes "5", so both kinds follow the
		// same path.
		String expression = effect.getActionValue().isExpression()
				? effect.getActionValue().getExpression() : String.valueOf(effect.getActionValue().getValue());
		Map<String, Object> bindings = buildBindings(null, inProgress, null);
		// Unlike the two-argument evalExpression, this one binds the effect for scripts as well.
		bindings.put(ScriptTokens.EFFECT, effect);
		String processed = resolveLocks(expression, effect, inProgress, bindings);
		effect.setPublicExpression(readable(processed));
		return evaluate(processed, bindings, effect);
	}

	/**
	 * Evaluates against the creature, which is bound as the target.
	 */
	public int evalExpression(CreatureTemplate template, String expression, FeatureEffect effect, FeatureBehaviorInProgress inProgress) {
		Map<String, Object> bindings = buildBindings(template, inProgress, null);
		bindings.put(ScriptTokens.EFFECT, effect);
		return evaluate(resolveLocks(expression, effect, inProgress, bindings), bindings, effect);
	}

	public int evalExpression(CreatureTemplate template, String expression, FeatureBehaviorInProgress inProgress, CreatureClassBinder binder) {
		return evalExpression(template, expression, inProgress, binder, false);
	}

	/**
	 * With 'isAttack' the dice rolled are kept as the attack roll of the feature's current effect.
	 */
	public int evalExpression(CreatureTemplate template, String expression, FeatureBehaviorInProgress inProgress, CreatureClassBinder binder, boolean isAttack) {
		Map<String, Object> bindings = buildBindings(template, inProgress, binder);
		FeatureEffect effect = inProgress == null ? null : inProgress.getEffectInProgress();
		String processed = resolveLocks(expression, effect, inProgress, bindings);
		// A recorder is passed as the sink, so evaluate does not write to the effect itself and
		// the isAttack flag can be applied here; only the last dice rolled are kept.
		DiceRecorder recorder = new DiceRecorder();
		int result = evaluate(processed, bindings, recorder);
		if (effect != null && recorder.dice != null) {
			effect.setDiceAndRolls(recorder.dice, recorder.rolls, isAttack);
		}
		return result;
	}

	// ------------------------------------------------------------------ scripts

	/**
	 * Runs the effect's script: its function named like the script is called with the targets,
	 * the caster, the feature and the effect bound. Effects without a script are left alone.
	 */
	public void runEffectScript(List<AbstractCreatureInPlay> targets, FeatureEffectInProgress effect) {
		Script script = effect.getEffect().getScript();
		// Effects with a null or empty script return without touching the engine.
		if (script == null || script.getScript() == null || script.getScript().isEmpty()) {
			return;
		}
		FeatureBehaviorInProgress inProgress = effect.getFeatureBehaviorInProgress();
		Map<String, Object> bindings = buildBindings(null, inProgress, app.accessBinder_CreatureClass());
		List<CreatureTemplate> templates = new ArrayList<>();
		for (AbstractCreatureInPlay target : targets) {
			// Null targets are left out of the templates, but TARGETS_IN_PLAY still gets the list
			// exactly as given.
			if (target != null) {
				templates.add(target.getTemplate());
			}
		}
		bindings.put(ScriptTokens.TARGETS, templates.toArray());
		bindings.put(ScriptTokens.TARGETS_IN_PLAY, targets);
		// TARGET is bound only when exactly one template remains.
		if (templates.size() == 1) {
			bindings.put(ScriptTokens.TARGET, templates.get(0));
		}
		bindings.put(ScriptTokens.EFFECT, effect);
		if (effect.getEffect().getEffectMultiplyingSettings() != null) {
			bindings.put(ScriptTokens.MULT, effect.getEffect().getEffectMultiplyingSettings());
		}
		// The script text is followed by a call of its own name: a script named "heal" is run as
		// its text plus "heal();".
		evalScript(script.getScript() + "\n" + script.getName() + "();", bindings);
	}

	private Map<String, Object> buildBindings(CreatureTemplate target, FeatureBehaviorInProgress inProgress, CreatureClassBinder binder) {
		Map<String, Object> bindings = new HashMap<>();
		if (inProgress != null) {
			bindings.put(ScriptTokens.FEATURE, inProgress);
			// The caster is looked up by UIN; when it is not in play, the caster and actor names
			// stay unbound.
			AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
			if (caster != null) {
				bindings.put(ScriptTokens.CASTER, caster.getTemplate());
				bindings.put(ScriptTokens.ACTOR, caster.getTemplate());
				bindings.put(ScriptTokens.CASTER_IN_PLAY, caster);
				bindings.put(ScriptTokens.ACTOR_IN_PLAY, caster);
			}
		}
		if (target != null) {
			bindings.put(ScriptTokens.TARGET, target);
		}
		// Without a given binder, the app's creature class binder is bound.
		bindings.put(ScriptTokens.CLASS_BINDER, binder != null ? binder : app.accessBinder_CreatureClass());
		bindings.put(ScriptTokens.GAMELOG, app.accessGameLog());
		bindings.put(ScriptTokens.CONSOLE, lg);
		return bindings;
	}

	/**
	 * The JavaScript engine, looked up once; null when the runtime has none.
	 */
	private synchronized ScriptEngine peekEngine() {
		if (!engineLookedUp) {
			engineLookedUp = true;
			ScriptEngineManager manager = new ScriptEngineManager();
			// The first name the manager resolves wins, and later names are not tried.
			for (String name : new String[]{"nashorn", "javascript", "js", "graal.js"}) {
				engine = manager.getEngineByName(name);
				if (engine != null) {
					break;
				}
			}
			if (engine == null) {
				lg.warn("No JavaScript engine available; feature scripts will not run");
			}
		}
		return engine;
	}

	/**
	 * Evaluates JavaScript with the library's script context loaded; null when it fails or no
	 * engine is there.
	 */
	private synchronized Object evalScript(String code, Map<String, Object> values) {
		ScriptEngine js = peekEngine();
		if (js == null) {
			return null;
		}
		try {
			String context = app.accessScriptLibrary() == null ? "" : app.accessScriptLibrary().accessScriptContext();
			// The context is evaluated again only when its text differs from the last one loaded.
			if (context != null && !context.equals(loadedContext)) {
				js.eval(context);
				loadedContext = context;
			}
			Bindings bindings = js.getBindings(ScriptContext.ENGINE_SCOPE);
			// values bound for an earlier call don't leak into this one
			for (String name : bound) {
				bindings.remove(name);
			}
			bound.clear();
			bound.addAll(values.keySet());
			// The new names are recorded before they are bound, so the next call can remove
			// exactly these.
			bindings.putAll(values);
			return js.eval(code);
		} catch (ScriptException | RuntimeException e) {
			lg.warn("Script failed: " + code, e);
			return null;
		}
	}

	private static String toText(Object result) {
		if (result == null) {
			return "0";
		}
		if (result instanceof Number) {
			double d = ((Number) result).doubleValue();
			// Whole-number results print without a fraction, so 3.0 gives "3" while 2.5 gives
			// "2.5".
			if (d == Math.rint(d)) {
				return String.valueOf((long) d);
			}
		}
		return String.valueOf(result);
	}

	// ------------------------------------------------------------------ evaluation

	private String resolveLocks(String expression, FeatureEffect effect, FeatureBehaviorInProgress inProgress, Map<String, Object> bindings) {
		if (expression == null) {
			return "0";
		}
		// Example key: use id "7", effect processing id "e1" and inner text "1d4" give "7#e1#1d4".
		// With no use and no effect, the prefix is "##", so all such calls share one set of locked
		// values.
		String use = (inProgress == null ? "" : inProgress.getId()) + "#" + (effect == null ? "" : effect.getProcessingId()) + "#";
		return replaceCalls(expression, ScriptTokens.LOCK_CALL, inner -> {
			// Holding the map during the evaluation means concurrent evaluations of the same use
			// roll a lock part only once.
			synchronized (locked) {
				Integer value = locked.get(use + inner);
				if (value == null) {
					// The effect is the dice sink, so the roll made for the lock is stored on it.
					value = evaluate(inner, bindings, effect);
					locked.put(use + inner, value);
				}
				return String.valueOf(value);
			}
		});
	}

	/**
	 * The expression as players read it: "dice(1d6)+lock(2)" shows as "1d6+2".
	 */
	private static String readable(String expression) {
		// Both dice(...) and lock(...) are unwrapped, in that order; their inner text is kept as
		// written.
		String text = replaceCalls(expression, ScriptTokens.DICE_FUNCTION_CALL, inner -> inner);
		return replaceCalls(text, ScriptTokens.LOCK_CALL, inner -> inner);
	}

	private interface CallResolver {
		String resolve(String inner);
	}

	/**
	 * Replaces every name(...) call, matched to its closing parenthesis, by what the resolver
	 * makes of the text inside. Inner calls are resolved first.
	 */
	private static String replaceCalls(String text, String name, CallResolver resolver) {
		// The word boundary keeps "myfunc(" from matching the name "func"; quoting treats the name
		// literally.
		Pattern call = Pattern.compile("\\b" + Pattern.quote(name) + "\\s*\\(");
		StringBuilder out = new StringBuilder();
		int from = 0;
		Matcher m = call.matcher(text);
		while (m.find(from)) {
			// The index of the "(" the pattern ended on, where the depth count starts.
			int open = m.end() - 1;
			int close = findClosing(text, open);
			// With no closing parenthesis, the rest of the text, call included, is copied
			// unchanged.
			if (close < 0) {
				break;
			}
			// The inner text is processed first, so nested calls such as "lock(lock(1d4)+1)"
			// resolve from the inside out.
			String inner = replaceCalls(text.substring(open + 1, close), name, resolver);
			out.append(text, from, m.start()).append(resolver.resolve(inner));
			from = close + 1;
		}
		out.append(text.substring(from));
		return out.toString();
	}

	private static int findClosing(String text, int open) {
		// Every parenthesis counts, wherever it stands; the result is the index where the depth
		// first returns to 0, or -1 if it never does.
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rolls the dice and works out the arithmetic; script calls and names go to the JavaScript
	 * engine. Whatever can't be evaluated counts 0.
	 */
	private int evaluate(String expression, Map<String, Object> bindings, Object diceSink) {
		// Null, empty or blank text counts 0.
		if (expression == null || expression.trim().isEmpty()) {
			return 0;
		}
		// A recorder passed in as the sink is reused, so the caller sees the rolls; any other sink
		// gets a fresh one.
		DiceRecorder recorder = diceSink instanceof DiceRecorder ? (DiceRecorder) diceSink : new DiceRecorder();
		String text = replaceCalls(expression, ScriptTokens.FUNCTION_CALL, inner -> toText(evalScript(inner, bindings)));
		// The parentheses keep grouping: "dice(1d6)*2" becomes "(1d6)*2".
		text = replaceCalls(text, ScriptTokens.DICE_FUNCTION_CALL, inner -> "(" + inner + ")");
		int result;
		try {
			// A number too large for int throws NumberFormatException, which is an
			// IllegalArgumentException, so such text also takes the JavaScript path.
			result = new Arithmetic(text, recorder).parse();
		} catch (IllegalArgumentException notArithmetic) {
			// names or script calls: roll the dice here, the rest is JavaScript
			Matcher m = DICE_TERM.matcher(text);
			StringBuffer rolled = new StringBuffer();
			while (m.find()) {
				// Each dice term is replaced by its total: "2d6 + caster.str" with a roll of 7
				// becomes "7 + caster.str".
				m.appendReplacement(rolled, String.valueOf(recorder.roll(m.group(1), m.group(2))));
			}
			m.appendTail(rolled);
			Object value = evalScript(rolled.toString(), bindings);
			// Numeric results are rounded, so 2.5 gives 3. Other results are parsed as integer
			// text, and text that does not parse counts 0 with a warning.
			result = value instanceof Number ? (int) Math.round(((Number) value).doubleValue()) : 0;
			if (value != null && !(value instanceof Number)) {
				try {
					result = Integer.parseInt(String.valueOf(value).trim());
				} catch (NumberFormatException nfe) {
					lg.warn("Expression is not a number: " + expression + " = " + value);
				}
			}
		}
		// Only a FeatureEffect sink receives the dice here, always with isAttack false.
		if (diceSink instanceof FeatureEffect && recorder.dice != null) {
			((FeatureEffect) diceSink).setDiceAndRolls(recorder.dice, recorder.rolls, false);
		}
		return result;
	}

	/**
	 * Keeps the last dice rolled and their roll.
	 */
	private static class DiceRecorder {
		/**
		 * Only the most recent roll is kept; earlier dice in the same expression are overwritten.
		 */
		Dice dice;
		Dice.RollResult rolls;

		int roll(String num, String sides) {
			// An empty count means one die, so "d8" rolls 1d8.
			Dice d = new Dice(num.isEmpty() ? 1 : Integer.parseInt(num), Integer.parseInt(sides));
			Dice.RollResult result = d.roll();
			dice = d;
			rolls = result;
			return result.total();
		}
	}

	/**
	 * Integer arithmetic over numbers and NdS dice terms; throws IllegalArgumentException on
	 * anything else.
	 */
	private static class Arithmetic {
		private final String text;
		private final DiceRecorder recorder;
		/**
		 * Cursor into text, advanced by each parsing step.
		 */
		private int pos;

		Arithmetic(String text, DiceRecorder recorder) {
			this.text = text;
			this.recorder = recorder;
		}

		int parse() {
			int value = sum();
			skip();
			// Text left over after the sum is an error; "2+3x" stops at "x".
			if (pos < text.length()) {
				throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' in " + text);
			}
			return value;
		}

		private void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private boolean eat(char c) {
			skip();
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private int sum() {
			// Left-associative: "10-3-2" gives 5.
			int value = product();
			while (true) {
				if (eat('+')) {
					value += product();
				} else if (eat('-')) {
					value -= product();
				} else {
					return value;
				}
			}
		}

		private int product() {
			int value = unary();
			while (true) {
				if (eat('*')) {
					value *= unary();
				} else if (eat('/')) {
					int divisor = unary();
					// Dividing by zero gives 0. Integer division truncates toward zero, so 7/2 is
					// 3 and -7/2 is -3.
					value = divisor == 0 ? 0 : value / divisor;
				} else if (eat('%')) {
					int divisor = unary();
					// A zero divisor gives 0 here too, and the remainder takes the sign of the
					// left side.
					value = divisor == 0 ? 0 : value % divisor;
				} else {
					return value;
				}
			}
		}

		private int unary() {
			if (eat('-')) {
				// Signs nest: "--3" gives 3.
				return -unary();
			}
			if (eat('+')) {
				return unary();
			}
			if (eat('(')) {
				int value = sum();
				if (!eat(')')) {
					throw new IllegalArgumentException("Missing ')' in " + text);
				}
				return value;
			}
			return term();
		}

		private int term() {
			skip();
			int start = pos;
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
			String num = text.substring(start, pos);
			if (pos < text.length() && (text.charAt(pos) == 'd' || text.charAt(pos) == 'D')) {
				pos++;
				int sidesStart = pos;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
				String sides = text.substring(sidesStart, pos);
				// A letter right after the sides, as in "1d6abc", marks a name rather than dice.
				if (sides.isEmpty() || (pos < text.length() && Character.isLetter(text.charAt(pos)))) {
					throw new IllegalArgumentException("Not a dice term in " + text);
				}
				return recorder.roll(num, sides);
			}
			// A "." after the digits is rejected, so "1.5*2" is handed to JavaScript and gives 3.
			if (num.isEmpty() || (pos < text.length() && (Character.isLetter(text.charAt(pos)) || text.charAt(pos) == '.'))) {
				throw new IllegalArgumentException("Not a number in " + text);
			}
			return Integer.parseInt(num);
		}
	}
}
