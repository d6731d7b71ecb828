/*
 * Pulls a numeric status code and its message out of a space-separated header line, and maps the
 * code to a localized message through a string resource named after it.
 */
package ro.pelletix.music.ui.utils;

import android.content.Context;

import ro.pelletix.music.R;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;

public class StringUtils {

    public static final String ERROR_STRING = "Something went wrong";

    public static final String EMPTY_STRING = "";


    public static boolean isNullOrEmpty(String string){
        return  string == null || EMPTY_STRING.equals(string);
    }

    /**
     * Returns the first space-separated token that parses as an int, or -1 if none does; for
     * "HTTP/1.1 404 Not Found" the first token fails and 404 is returned. A null header throws.
     */
    public static int extractErrorCode(final String header){
        int errorCode = -1;
        String[] splitterString = header.split(" ");
        for(String st :splitterString){
            try{
                errorCode = Integer.parseInt(st);
                return errorCode;
            }catch(Exception ex){
            }
        }

        return errorCode;
    }



    public static String extractErrorMessage(final String header){
        String errorMsg = EMPTY_STRING;
        // Scans backwards for the last space whose preceding char is a digit and returns
        // everything after it, so "HTTP/1.1 404 Not Found" yields "Not Found"; indexes 0 and 1 are
        // never checked.
        for(int i=header.length()-1;i>1;i--){
            if(header.charAt(i) == ' '){
                if(Character.isDigit(header.charAt(i-1))){
                    errorMsg = header.substring(i+1);
                    break;
                }
            }
        }
        return errorMsg;
    }

    public static String getErrorMessage(int errorCode){
        String errorMessage = null;
        if(errorCode != -1){
            try{
                // Builds a resource name such as status_code_404; if the lookup or the read
                // throws, the generic status_code_error text is used instead.
                errorMessage = Utils.getString(getStringIdentifier(Utils.getContext(),"status_code_"+errorCode));

            }catch(Exception e){
                errorMessage = Utils.getString(R.string.status_code_error);
            }

            LogUtils.LOGD("StringUtils","Returned for: "+errorCode+" message: "+errorMessage);
        }
        return errorMessage;
    }

    /**
     * Get string resource identifier by name
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
