/*
 * State of one saving throw: a DC that is either a fixed value or an expression, a save-type byte,
 * a result text, a rolled flag and a delta. formatSave combines the DC, a save name looked up from
 * the rules and the result into one display line.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.calsatro.d20.common.Rules;

import java.io.Serializable;

public class SavingThrowDataHolder implements Serializable
{
	private static final long serialVersionUID = -7837581938824540758L;
	/**
	 * Sentinel DC meaning no save; it is checked only when the DC is a plain value.
	 */
	public static final int NO_SAVE = -1;
	private ValueOrExpression saveDC = new ValueOrExpression();
    private byte saveType;
    private String saveResult;
    private boolean rolled = false;
    private int deltaAfterSave = 0;


    /**
     * Any expression DC counts as a save; otherwise a value of 15 gives true and -1 gives false.
     */
    public boolean hasSavingThrow(){
        return saveDC.isExpression() || saveDC.getValue().intValue() != NO_SAVE;
    }
    
    public String formatSave()
    {
        StringBuffer msg = new StringBuffer("DC ");
        String name = "";
        String fullName = "";
        try
        {
            // The rules method is chosen by its name string and called with saveType. Any failure,
            // a non-String result included, is printed and leaves the name empty.
            name = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", saveType);
            fullName = (String) Rules.getInstance().invokeMethod("Rules.Save.getFullName", saveType);
        }catch(Exception e){e.printStackTrace();}
        
        // Produces "DC <dc> <name> <result>". An empty name leaves two spaces, and a null
        // saveResult is appended as the text "null".
        msg.append(saveDC.getValueOrExpression()).append(' ').append(name);
        msg.append(' ').append(saveResult);
        
        return msg.toString();
    }

	public byte getSaveType()
	{
		return saveType;
	}

	public void setSaveType(byte saveType)
	{
		this.saveType = saveType;
	}

	public String getSaveResult()
	{
		return saveResult;
	}

	public void setSaveResult(String saveResult)
	{
		this.saveResult = saveResult;
	}

	public int getDelta()
	{
		return deltaAfterSave;
	}

	public void setDelta(int delta)
	{
		deltaAfterSave = delta;
	}

	public boolean getRolled() {
		return rolled;
	}

	public void setRolled(boolean r) {
		rolled = r;
	}

	public ValueOrExpression getSaveDC() {
		return saveDC;
	}

	public void setSaveDC(ValueOrExpression saveDC) {
		this.saveDC = saveDC;
	}
}
