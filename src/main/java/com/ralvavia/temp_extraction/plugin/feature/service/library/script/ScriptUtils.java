/*
 * Reads script files from disk and finds names declared with const, let, var or function outside
 * brace blocks. A one-level brace scan cuts out the top-level text, either joined into one string
 * or as chunks keyed by line. A regex made of a prefix plus POSTFIX then runs over that text, and
 * the second word of each match is kept as the declared name.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

public class ScriptUtils {

    /**
     * A line whose chunk yields no name gets no entry. Each match is split on runs of non-word
     * characters and element 1 is kept, so the match "let count =" gives "count".
     */
    private static  Map<Integer, List<String>> findTopLevelByLine(String script, String pattern) {
        Map<Integer, List<String>> tokensByLine = new HashMap<>();
        getTopLevelCodeByLine(script).forEach((integer, s) -> {
            List<String> res = runMatcher(s, pattern);
            List<String> tokens = res.stream().map(st -> st.split("\\W+")[1]).collect(Collectors.toList());
            if(!tokens.isEmpty()) {
                tokensByLine.put(integer, tokens);
            }
        });
        return tokensByLine;
    }

    private static Map<Integer, String> getTopLevelCodeByLine(String script) {
        Map<Integer, String> topLevleCode = new HashMap<>();
        boolean level = false;
        int line = 1;
        int start = 0;
        int end = 0;
        for(int i = 0 ; i < script.length() ; i++) {
            char ati = script.charAt(i);
            if(ati == '{' && !level){
                start = i;
                level = true;
                topLevleCode.put(line, script.substring(end, start));
            } else if (ati == '}' && level) {
                level = false;
                end = i - 1;
            } else if (ati == '\n') {
                line++;
            }
        }
        topLevleCode.put(line, script.substring(end, script.length()));
        return topLevleCode;
    }

    private static List<String> findTopLevelEntryList(String script, String pattern){
        return runMatcher(getTopLevelCodeAsLine(script), pattern).stream().map( s -> s.split("\\W+")[1]).collect(
                Collectors.toList());
    }

    /**
     * Uses the same brace scan as getTopLevelCodeByLine but without line counting, and joins the
     * chunks with nothing between them.
     */
    private static String getTopLevelCodeAsLine(String script){
        StringBuilder builder = new StringBuilder();
        boolean level = false;
        int start = 0;
        int end = 0;
        for(int i = 0 ; i < script.length() ; i++) {
            if(script.charAt(i) == '{' && !level){
                start = i;
                level = true;
                builder.append(script.substring(end, start));
            } else if (script.charAt(i) == '}' && level) {
                level = false;
                end = i - 1;
            }
        }
        builder.append(script.substring(end, script.length()));
        return builder.toString();
    }

    /**
     * Compiles the pattern on every call and returns each full match in the order found, or an
     * empty list when nothing matches.
     */
    private static List<String> runMatcher(String script, String pattern){
        List<String> entyes = new ArrayList<>();
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(script);
        while (m.find()) {
            entyes.add( m.group() );
        }
        return entyes;
    }

    /**
     * Lists only the folder's direct entries and keys each text by its file name minus extension,
     * so files that differ only in extension share one key. A path that is not a readable
     * directory makes listFiles return null, which gives an empty map.
     */
    public static synchronized Map<String, String> loadScriptsFromFolder(String path) throws IOException {
        File folder = new File(path);
        File[] fs = folder.listFiles();
        HashMap<String, String> methods = new HashMap<>();
        if (fs != null)
        for (int i = 0; i < fs.length ; i++) {
            String name = fs[i].getName();
            methods.put(FilenameUtils.removeExtension(name), loadScript(Paths.get(fs[i].getAbsolutePath())));
        }

        return methods;
    }

    /**
     * Files.lines reads UTF-8 and splits on any line ending. Every line is re-appended with "\n",
     * so the text uses LF only and any non-empty text ends with one.
     */
    public static synchronized String loadScript(Path path) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (Stream<String> lines = Files.lines(path)) {
            lines.forEach(str -> builder.append(str + "\n"));
        }
        return builder.toString();
    }

    public static final String ALL_PREFIX = "(const|let|var|function)\\s+";
    public static final String VAR_PREFIX = "(const|let|var)\\s+";
    public static final String FUN_PREFIX = "(function)\\s+";
    /**
     * A name counts only when it is followed, after optional spaces, by =, ; or (. For example
     * "function go(" matches, while "let a, b;" does not.
     */
    public static final String POSTFIX = "\\w+\\s*(=|;|\\()";

    public static Map<Integer, List<String>> findTopLevelVarByLine(String script) {
        return findTopLevelByLine(script, VAR_PREFIX + POSTFIX);
    }

    public static Map<Integer, List<String>> findTopLevelFunByLine(String script) {
        return findTopLevelByLine(script, FUN_PREFIX + POSTFIX);
    }

    public static Map<Integer, List<String>> findAllTopLevelEntriesByLine(String script){
        return findTopLevelByLine(script, ALL_PREFIX + POSTFIX);
    }

    public static List<String> findTopLevelVarList(String script ){
        return findTopLevelEntryList(script, VAR_PREFIX + POSTFIX);
    }

    public static List<String> findTopLevelFunList(String script ){
        return  findTopLevelEntryList(script, FUN_PREFIX + POSTFIX);
    }

    public static List<String> findAllTopLevelEntriesList(String script ){
        return  findTopLevelEntryList(script, ALL_PREFIX + POSTFIX);
    }

}
