// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (support RenderScript): hands on to
// android.renderscript.ScriptIntrinsicBlur.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private final android.renderscript.ScriptIntrinsicBlur mScript;

    private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur script) {
        mScript = script;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.mRs, element.mElement));
    }

    /**
     * An out-of-range radius throws the framework's RSIllegalArgumentException here, not the
     * support library's.
     */
    public void setRadius(float radius) {
        mScript.setRadius(radius);
    }

    public void setInput(Allocation input) {
        mScript.setInput(input.mAllocation);
    }

    public void forEach(Allocation output) {
        mScript.forEach(output.mAllocation);
    }
}
