/*
 * Holds a check's DC (a fixed value or an expression), type byte, result text, rolled flag and
 * delta. formatSave renders the DC, the name returned by the rules' save-name lookup for saveType,
 * and the result on one line.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.usage;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.calsatro.d20.common.Rules;

import java.io.Serializable;

public class SkillThrowDataHolder implements Serializable
{
	private static final long serialVersionUID = -7837581938824540758L;
	/**
	 * Marks "no throw" only while the DC is a plain value; expressions bypass it.
	 */
	public static final int NO_SAVE = -1;
	private ValueOrExpression saveDC = new ValueOrExpression();
    private byte saveType;
    private String saveResult;
    private boolean rolled = false;
    private int deltaAfterSave = 0;


    /**
     * True for any expression; for a value, true unless it equals -1, so 12 gives true.
     */
    public boolean hasSavingThrow(){
        return saveDC.isExpression() || saveDC.getValue().intValue() != NO_SAVE;
    }
    
    public String formatSave()
    {
        StringBuffer msg = new StringBuffer("DC ");
        String name = "";
        try
        {
            // Only the short name is fetched. An exception, including a failed String cast, is
            // printed and the name stays empty.
            name = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", saveType);
        }catch(Exception e){e.printStackTrace();}
        
        // Gives "DC <dc> <name> <result>". A failed lookup yields a double space, and a null
        // result prints "null".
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
