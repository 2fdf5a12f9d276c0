/*
 * Holds a library entry of script code plus its name, source, product and a validity flag. The
 * code is held both as a String and as UTF-16 bytes; setScript keeps the two in step, and
 * getScript rebuilds the string from the bytes whenever any bytes are present. Equality compares
 * the decoded code, so two scripts whose code comes from different fields can still be equal.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.script;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.calsatro.util.CryptUtil;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A named piece of script code kept in the rules library. The code is also held as UTF-16 bytes,
 * like the descriptions of FeatureBehavior, and the bytes win when both are present.
 */
public class Script extends LibraryObject implements Serializable, CryptUtil.Encryptable {

    private static final long serialVersionUID = -2213554761287934046L;

    public static final String TYPE = "Script";

    private String name;
    private String source;
    private String product;
    private String script;
    private byte[] scriptByteArray;
    private boolean valid;

    public Script() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getLevel() {
        // Scripts have no level; the value is always 0.
        return 0;
    }

    /**
     * Scripts share one name space, so two scripts are the same when their names match exactly.
     */
    @Override
    public boolean same(LibraryObject other) {
        // Case-sensitive, unlike Pool.same; never true for the script itself or for a script
        // without a name.
        return other instanceof Script && other != this && name != null && name.equals(other.getName());
    }

    public String getScript() {
        // Decodes the bytes again on every call and overwrites the script field, so the bytes
        // replace any string set another way. An empty array counts as absent and leaves the
        // string as it was.
        if (scriptByteArray != null && scriptByteArray.length > 0) {
            script = new String(scriptByteArray, StandardCharsets.UTF_16);
        }
        return script;
    }

    public void setScript(String script) {
        this.script = script;
        // Keeps both forms in step; null clears both, so getScript then returns null.
        this.scriptByteArray = script == null ? null : script.getBytes(StandardCharsets.UTF_16);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        Script that = (Script) o;
        // Leaves out valid, so a valid and an invalid copy of the same code are equal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (product != null ? !product.equals(that.product) : that.product != null) return false;
        // Reads through getScript on both sides so that each script's bytes are decoded before
        // comparing.
        String code = getScript();
        return code != null ? code.equals(that.getScript()) : that.getScript() == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Leaves out product and code, which equals compares; equal scripts still hash the same.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
