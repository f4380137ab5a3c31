/*
 * Collects details about the host app from the Android PackageManager, writes them into a
 * JSONObject or returns them, and checks whether a permission is granted. Every key, tag and log
 * message comes from one of two private decoders. DecodeString works under the CharCipher lock
 * with a fixed key. UnscrambleString slices a shared char table under the DecodeState lock. The
 * two int counters are shared static state that most public methods update modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetails {
   /**
    * Source table for UnscrambleString. Each call copies the slice of params[1] chars that starts
    * at params[0].
    */
   private static char[] UnscrambleString_ArraysField = {
         
   };
   /**
    * Key for DecodeString. It is XORed into each output char after being multiplied by the char's
    * distance from index 4.
    */
   private static long DecodeString_KeyField = 6838175056162182444L;
   /**
    * Updated as (other counter + constant) % 128, so it stays within 0..127 after the first
    * update.
    */
   private static int UnscrambleString_CountField = 1;
   private static int DecodeString_AssistField = 0;
   
   /** fills in the app information, results are written to res
    *
    * @param {Context} aContext
    * @param {JSONObject} res - object the app information is written to
    */
   static public void fillAppInfo (Context aContext, JSONObject res){
      // Each JSON field below has its own try block. A failure in one is only logged, and the
      // remaining fields are still attempted, so res can end up partly filled.
      UnscrambleString_CountField = (DecodeString_AssistField + 29) % 128;
      String TAG = DecodeString(
                  
                  "",
                  
                  TextUtils.getOffsetBefore("", 0
                  )).intern();
      PackageManager pm = aContext.getPackageManager();
      String appId = aContext.getPackageName();
      try {
         res.put(UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern(), appId);
      } catch (JSONException e) {
         ErrorLogger.logError(TAG, UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern(), e);
      }
      try {
         res.put(UnscrambleString(
               
               "", 
                  
                  true, new int[] {
                  
               }).intern(), pm.getInstallerPackageName(appId));
      } catch (JSONException e) {
         ErrorLogger.log(TAG, UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern() + e.getLocalizedMessage());
      }
      try {
         // Flag 0 requests no extra package data; only versionCode and versionName are read.
         PackageInfo pInfo = pm.getPackageInfo(appId, 0);
         // The version code is stored as a decimal string rather than as a JSON number.
         res.put(UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern(), Integer.toString(pInfo.versionCode));
         res.put(UnscrambleString(
               
               "", 
                  
                  true, new int[] {
                  
               }).intern(), pInfo.versionName);
         DecodeString_AssistField = (UnscrambleString_CountField + 15) % 128;
      } catch (PackageManager.NameNotFoundException e) {
         ErrorLogger.log(TAG, DecodeString(
               
               "", 
                  
                  Gravity.getAbsoluteGravity(0,
                  0)).intern() + appId + DecodeString(
               
               "", 
                  
                  ViewConfiguration.getJumpTapTimeout()
                  >> 16).intern() + e.getLocalizedMessage());
      } catch (JSONException e) {
         ErrorLogger.log(TAG, UnscrambleString(
               
               null, 
                  
                  true, new int[] {
                  
               }).intern() + e.getLocalizedMessage());
      }
      try {
         // The label is read from ApplicationInfo and converted with toString, because
         // getApplicationLabel returns a CharSequence.
         ApplicationInfo ai = pm.getApplicationInfo(appId, 0);
         res.put(DecodeString(
               
               "", 
                  
                  ViewConfiguration.getWindowTouchSlop()
                  >> 8).intern(), pm.getApplicationLabel(ai).toString());
      } catch (PackageManager.NameNotFoundException e) {
         ErrorLogger.log(TAG, DecodeString(
               
               "",
                  
                  -1 - TextUtils.lastIndexOf("", '0', 0)).intern()
               + appId + DecodeString(
               
               "",
                  
                  TextUtils.indexOf("", "", 0, 0)).intern() + e
               .getLocalizedMessage());
      } catch (JSONException e) {
         ErrorLogger.log(TAG, UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern() + e.getLocalizedMessage());
      }
   }
   
   /** get the class variant, depending on which of two classes can be loaded
    *
    * @return {String} - the variant name
    */
   static public String getClassVariant(){
      // Tries two class names in a fixed order. The first one that loads decides the returned
      // name, and a third name is the fallback when neither loads.
      DecodeString_AssistField = (UnscrambleString_CountField + 23) % 128;
      try {
         Class.forName(UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern());
         String variant = UnscrambleString(
               
               null, 
                  
                  true, new int[] {
                  
               }).intern();
         int counter = UnscrambleString_CountField + 23;
         DecodeString_AssistField = counter % 128;
         // throws when the counter is odd
         if (counter % 2 != 0) {
            throw null;
         }
         return variant;
      } catch (ClassNotFoundException e) {
         // fall through to the next class
      }
      // Reached only when the first Class.forName threw ClassNotFoundException.
      try {
         Class.forName(DecodeString(
               
               "", 
                  
                  View
                  .resolveSizeAndState(0, 0, 0)).intern());
         return UnscrambleString(
               
               "", 
                  
                  false, new int[] {
                  
               }).intern();
      } catch (ClassNotFoundException e) {
         // neither class is present
      }
      return UnscrambleString(
            
            "", 
               
               true, new int[] {
               
            }).intern();
   }
   
   /** get the app version name
    *
    * @param {Context} aContext
    * @return {String} versionName, or null if the package is not found
    */
   static public String getVersionName (Context aContext){
      // Starts as null, so it stays null when the package lookup fails.
      String versionName = null;
      UnscrambleString_CountField = (DecodeString_AssistField + 57) % 128;
      PackageManager pm = aContext.getPackageManager();
      String packageName = aContext.getPackageName();
      try {
         PackageInfo info = pm.getPackageInfo(packageName, 0);
         versionName = info.versionName;
         int counter = UnscrambleString_CountField + 63;
         DecodeString_AssistField = counter % 128;
         // throws when the counter is odd
         if (counter % 2 != 0) {
            int failure = 42 / 0;
         }
      } catch (PackageManager.NameNotFoundException e){
         ErrorLogger.log(DecodeString(
               
               "", 
                  
                  1 + MotionEvent
                  .axisFromString("")).intern(), DecodeString(
               
               "", 
                  
                  ViewConfiguration.getPressedStateDuration()
                  >> 16).intern() + packageName + DecodeString(
               
               "", 
                  
                  48 - AndroidCharacter
                  .getMirror('0')).intern() + e.getLocalizedMessage());
      }
      return versionName;
   }
   
   /** checks if a permission has been granted
    *
    * @param {Context} aContext
    * @param {String} permission
    * @return {Boolean} true if ok
    */
   static public boolean hasPermission (Context aContext, String permission) {
      UnscrambleString_CountField = (DecodeString_AssistField + 75) % 128;
      // checkCallingOrSelfPermission accepts the permission if either this process or the current
      // IPC caller holds it.
      if (aContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
         UnscrambleString_CountField = (DecodeString_AssistField + 73) % 128;
         return true;
      }
      DecodeString_AssistField = (UnscrambleString_CountField + 79) % 128;
      return false;
   }
   
   /**
    * Transforms the input through CharCipher with the key and index, then XOR-mixes every char
    * from position 4 onward. Only those chars are returned, so the result is four chars shorter
    * than the transformed array.
    */
   private static String DecodeString(String toDecode, int index) {
      char[]chars = toDecode != null ? toDecode.toCharArray() : null;
      // CharCipher.position and lastIndex are static and shared between callers. Holding the lock
      // stops concurrent calls from corrupting each other's loop state.
      synchronized (CharCipher.LOCK) {
         chars = CharCipher.transform(DecodeString_KeyField, chars, index);
         CharCipher.position = 4;
         while (CharCipher.position < chars.length) {
            CharCipher.lastIndex = CharCipher.position-4;
               // Each char is XORed with one of the first four chars (position % 4) and with
               // (position - 4) * key. The long result is cut to its low 16 bits. For example,
               // position 6 uses chars[2] and 2 * key.
               chars[CharCipher.position] = (char) (chars[CharCipher.position] ^ chars[CharCipher.position % 4] ^ (CharCipher.lastIndex  * DecodeString_KeyField));
               CharCipher.position++;
            }
         return new String(chars, 4, chars.length - 4);
         }
   }      
      
   /**
    * Copies a slice of the shared table and applies up to four optional steps in a fixed order:
    * bit-driven decoding, rotation, reversal and subtraction. params holds offset, size, shift and
    * rotation size, in that order.
    */
   private static String UnscrambleString(String str, boolean reverse, int[] params){
      byte[] b;
      try {
         // When str is null, b stays null and the bit-driven decoding step is skipped entirely.
         b = str != null ? str.getBytes(""
            ) : null;
      } catch (UnsupportedEncodingException e) {
         throw rethrow(e);
      }
      String result;
      // DecodeState.index is a shared static loop counter, so all steps run under
      // DecodeState.LOCK.
      synchronized (DecodeState.LOCK ) {
         int offset=params[0];
         int size=params[1];
         int charShift=params[2];
         int unscrambleSize=params[3];
         char[] hashedString=UnscrambleString_ArraysField;
         char[] chars=new char[size];
         System
            .arraycopy(hashedString, offset, chars, 0, size);
         if (b != null) {
            char[] decoded = new char[size];
            char previous = 0;
            DecodeState.index = 0;
            while (DecodeState.index < size) {
               if (b[DecodeState.index] == 1) {
                  // Each output char is twice the source char, plus the input bit at the same
                  // position when that bit is 1, minus the previous output char. Because of this
                  // chaining, each char depends on every earlier one.
                  decoded[DecodeState.index] = (char) ((chars[DecodeState.index] << 1) + 1 - previous);
               } else {
                  decoded[DecodeState.index] = (char) ((chars[DecodeState.index] << 1) - previous);
               }
               previous = decoded[DecodeState.index];
               DecodeState.index++;
            }
            chars = decoded;
         }
         // Rotates left by unscrambleSize. With size 5 and unscrambleSize 2, "abcde" becomes
         // "cdeab".
         if (unscrambleSize > 0 ) {
            char[] rotated = new char[size];
            System.arraycopy(chars, 0, rotated, 0, size);
            System.arraycopy(rotated, 0, chars, size-unscrambleSize, unscrambleSize);
            System.arraycopy(rotated, unscrambleSize, chars, 0, size-unscrambleSize);
         }
         // Reversal runs after the rotation, so the order of these two steps changes the result.
         if (reverse) {
            char[] reversed = new char[size];
            DecodeState.index = 0;
               while (DecodeState.index < size) {
                  reversed[DecodeState.index] = chars[size-DecodeState.index-1];
                  DecodeState.index++;
               }
               chars = reversed;
         }
         // Subtracts the shift from every char as the last step. A shift of 0 or less leaves the
         // chars unchanged.
         if (charShift > 0 ) {
            DecodeState.index = 0;
            while (DecodeState.index < size) {
               chars[DecodeState.index] = (char) (chars[DecodeState.index] - params[2]);
               DecodeState.index++;
            }
         }
         result = new String(chars);
      }
      return result;
   }
   
   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
   
}
