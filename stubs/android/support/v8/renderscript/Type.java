// Stand-in for android.support.v8.renderscript.Type (support RenderScript): hands on to android.renderscript.Type.
package android.support.v8.renderscript;

public class Type {

    final android.renderscript.Type mType;

    Type(android.renderscript.Type type) {
        mType = type;
    }
}
