/*
 * Stores each ear's device address and its read and write UUID strings, plus a ten-value test
 * record, in the app-private SharedPreferences file "deviceConfig". Every setter and remover, and
 * the generic setData, opens an editor and commits synchronously before returning. Getters return
 * null for an absent key, and the has methods report whether a key exists; the setters and
 * removers check them first. cleanLeftData and cleanRightData remove one ear's three keys.
 * exchangeEarData uses these calls to move one ear's keys onto the other side, or to swap both
 * sides.
 */
package com.brisato;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Add key value to sharepreference
 */
public class DataStorage {

    /**
     * Opened once in the constructor and used by every method below; other instances opened on the
     * same file name in this process see each other's commits.
     */
    private SharedPreferences sp;

    public DataStorage(Context context){
        // The fixed file name means every instance reads and writes the same store, and
        // MODE_PRIVATE limits that file to this app.
        sp = context.getSharedPreferences("deviceConfig", Context.MODE_PRIVATE);
    }

    /**
     * Stores any string under any key. The remove before putString does not lose the new value,
     * because an editor applies removals before puts when it commits.
     */
    public void setData(String key, String value){
        SharedPreferences.Editor editor = sp.edit();
        if(hasData(key)){
            editor.remove(key);
        }
        editor.putString(key, value);
        // commit writes synchronously, so the value can be read back as soon as this returns; its
        // boolean result is not checked.
        editor.commit();
    }

    public String getData(String key){
        // Returns null when the key was never stored or has been removed.
        String value = sp.getString(key, null);
        return value;
    }

    public boolean hasData(String key){
        return sp.contains(key);
    }

    /**
     * Save left ear's address
     * @param leftDeviceAddress
     */
    public void setLeftEarData(String leftDeviceAddress){
        // Same replace-and-commit pattern as setData, fixed to the left address key; the other ear
        // setters below follow it too.
        SharedPreferences.Editor editor = sp.edit();
        if(hasLeftData()){
            editor.remove("leftDeviceAddress");
        }
        editor.putString("leftDeviceAddress", leftDeviceAddress);
        editor.commit();
    }

    /**
     * Get left ear's address
     * @return leftDeviceAddress
     */
    public String getLeftEarData(){
        String leftDeviceAddress = sp.getString("leftDeviceAddress", null);
        return leftDeviceAddress;
    }

    /**
     * Check if there is left ear data
     * @return
     */
    public boolean hasLeftData(){
        return sp.contains("leftDeviceAddress");
    }

    /**
     * Remove left data
     */
    public void removeLeftData(){
        // Commits even when the key is absent; that commit changes nothing.
        SharedPreferences.Editor editor = sp.edit();
        if(hasLeftData()){
            editor.remove("leftDeviceAddress");
        }
        editor.commit();
    }

    /**
     * Save right ear's address
     * @param rightDeviceAddress
     */
    public void setRightEarData(String rightDeviceAddress){
        SharedPreferences.Editor editor = sp.edit();
        if(hasRightData()){
            editor.remove("rightDeviceAddress");
        }
        editor.putString("rightDeviceAddress", rightDeviceAddress);
        editor.commit();
    }

    /**
     * Get right ear's address
     * @return rightDeviceAddress
     */
    public String getRightEarData(){
        String rightDeviceAddress = sp.getString("rightDeviceAddress", null);
        return rightDeviceAddress;
    }

    /**
     * Check if there is right ear data
     * @return
     */
    public boolean hasRightData(){
        return sp.contains("rightDeviceAddress");
    }

    /**
     * Remove right data
     */
    public void removeRightData(){
        SharedPreferences.Editor editor = sp.edit();
        if(hasRightData()){
            editor.remove("rightDeviceAddress");
        }
        editor.commit();
    }

    /**
     * Remove test data
     */
    public void removeTestData(){
        SharedPreferences.Editor editor = sp.edit();
        if (hasTestData()){
            editor.remove("testData");
        }
        editor.commit();
    }
    /**
     * Set old test data
     * @param testDataI
     */
    public void setTestData(float[] testDataI){
        // Truncates each of the first ten values to an int and joins their decimal text, so the
        // array needs at least ten elements. Example: {3.9, 0, 7.2, ...} becomes "307...".
        // getTestData reads back one character per value, so the round trip holds only when every
        // value truncates to a single digit from 0 to 9.
        String testData = "";
        for (int i = 0; i < 10; i++){
            testData += Integer.toString((int) testDataI[i]);
        }
        SharedPreferences.Editor editor = sp.edit();
        if (hasTestData()){
            editor.remove("testData");
        }
        editor.putString("testData", testData);
        editor.commit();
        Log.d("dataStorage", testData);
    }

    /**
     * Get old test data
     * @return testData
     */
    public float[] getTestData(){
        // Rebuilds ten floats by taking each character's code minus 48, the code of '0'; "3072..."
        // yields 3, 0, 7, 2. Call this only after hasTestData returns true and with at least ten
        // stored characters, because an absent key makes the string null here.
        float[] testDatai = new float[10];
        String testData = sp.getString("testData", null);
        for(int i = 0; i < 10; i++){
            testDatai[i] = testData.charAt(i) - 48;
        }
        return testDatai;
    }

    /**
     * Check if stored old test data
     * @return
     */
    public boolean hasTestData(){
        return sp.contains("testData");
    }

    /**
     * Set left ear read characteristic UUID
     * @param leftDeviceReadUUID
     */
    public void setLeftEarReadUUID(String leftDeviceReadUUID){
        SharedPreferences.Editor editor = sp.edit();
        if (hasLeftEarReadUUID()){
            editor.remove("leftDeviceReadUUID");
        }
        editor.putString("leftDeviceReadUUID", leftDeviceReadUUID);
        editor.commit();
    }

    /**
     * Get left ear read characteristic UUID
     * @return leftDeviceReadUUID
     */
    public String getLeftEarReadUUID(){
        String leftDeviceReadUUID = sp.getString("leftDeviceReadUUID", null);
        return leftDeviceReadUUID;
    }

    public boolean hasLeftEarReadUUID(){
        return sp.contains("leftDeviceReadUUID");
    }

    public void removeLeftEarReadUUID(){
        SharedPreferences.Editor editor = sp.edit();
        if(hasLeftEarReadUUID()){
            editor.remove("leftDeviceReadUUID");
        }
        editor.commit();
    }

    /**
     * Set right ear read characteristic UUID
     * @param rightDeviceReadUUID
     */
    public void setRightEarReadUUID(String rightDeviceReadUUID){
        SharedPreferences.Editor editor = sp.edit();
        if (hasRightEarReadUUID()){
            editor.remove("rightDeviceReadUUID");
        }
        editor.putString("rightDeviceReadUUID", rightDeviceReadUUID);
        editor.commit();
    }

    /**
     * Get right ear read characteristic UUID
     * @return rightDeviceReadUUID
     */
    public String getRightEarReadUUID(){
        String rightDeviceReadUUID = sp.getString("rightDeviceReadUUID", null);
        return rightDeviceReadUUID;
    }

    public boolean hasRightEarReadUUID(){
        return sp.contains("rightDeviceReadUUID");
    }

    public void removeRightEarReadUUID(){
        SharedPreferences.Editor editor = sp.edit();
        if(hasRightEarReadUUID()){
            editor.remove("rightDeviceReadUUID");
        }
        editor.commit();
    }

    /**
     * Set left ear write characteristic UUID
     * @param leftDeviceWriteUUID
     */
    public void setLeftEarWriteUUID(String leftDeviceWriteUUID){
        SharedPreferences.Editor editor = sp.edit();
        if(hasLeftEarWriteUUID()){
            editor.remove("leftDeviceWriteUUID");
        }
        editor.putString("leftDeviceWriteUUID", leftDeviceWriteUUID);
        editor.commit();
    }

    /**
     * Get left ear write characteristic UUID
     * @return leftDeviceWriteUUID
     */
    public String getLeftEarWriteUUID(){
        String leftDeviceWriteUUID = sp.getString("leftDeviceWriteUUID", null);
        return  leftDeviceWriteUUID;
    }

    public boolean hasLeftEarWriteUUID(){
        return sp.contains("leftDeviceWriteUUID");
    }

    public void removeLeftEarWriteUUID(){
        SharedPreferences.Editor editor = sp.edit();
        if(hasLeftEarWriteUUID()){
            editor.remove("leftDeviceWriteUUID");
        }
        editor.commit();
    }

    /**
     * Set right ear write UUID
     * @param rightDeviceWriteUUID
     */
    public void setRightEarWriteUUID(String rightDeviceWriteUUID){
        SharedPreferences.Editor editor = sp.edit();
        if(hasRightEarWriteUUID()){
            editor.remove("rightDeviceWriteUUID");
        }
        editor.putString("rightDeviceWriteUUID", rightDeviceWriteUUID);
        editor.commit();
    }

    /**
     * Get right ear write UUID
     * @return rightDeviceWriteUUID
     */
    public String getRightEarWriteUUID(){
        String rightDeviceWriteUUID = sp.getString("rightDeviceWriteUUID", null);
        return rightDeviceWriteUUID;
    }

    public boolean hasRightEarWriteUUID(){
        return sp.contains("rightDeviceWriteUUID");
    }

    public void removeRightEarWriteUUID(){
        SharedPreferences.Editor editor = sp.edit();
        if(hasRightEarWriteUUID()){
            editor.remove("rightDeviceWriteUUID");
        }
        editor.commit();
    }

    /**
     * Clean left data
     */
    public void cleanLeftData(){
        // Each remove method commits on its own, so the three keys are cleared in three separate
        // writes.
        removeLeftData();
        removeLeftEarReadUUID();
        removeLeftEarWriteUUID();
    }

    /**
     * Clean right data
     */
    public void cleanRightData(){
        removeRightData();
        removeRightEarReadUUID();
        removeRightEarWriteUUID();
    }

    /**
     * Change left and right ear device address and characteristics
     */
    public void exchangeEarData(){
        // Only the right ear is stored: its address and any stored UUIDs are copied to the left
        // keys, then the right keys are cleared. The next branch is the mirror case. When neither
        // side is stored, nothing changes.
        if(hasRightData() && !hasLeftData()){
            setLeftEarData(getRightEarData());
            if(hasRightEarWriteUUID()){
                setLeftEarWriteUUID(getRightEarWriteUUID());
            }
            if(hasRightEarReadUUID()){
                setLeftEarReadUUID(getRightEarReadUUID());
            }
            cleanRightData();
        }else if(!hasRightData() && hasLeftData()){
            setRightEarData(getLeftEarData());
            if(hasLeftEarWriteUUID()){
                setRightEarWriteUUID(getLeftEarWriteUUID());
            }
            if(hasLeftEarReadUUID()){
                setRightEarReadUUID(getLeftEarReadUUID());
            }
            cleanLeftData();
        }else if(hasRightData() && hasLeftData()){
            // Both ears are stored. The right values are copied into locals first, because
            // cleanRightData erases them before the left values are written into the right keys.
            String tempAddress = getRightEarData();
            String tempReadUUID = getRightEarReadUUID();
            String tempWriteUUID = getRightEarWriteUUID();


            cleanRightData();
            setRightEarData(getLeftEarData());
            // If a left UUID is absent, its getter returns null, and putString with null removes
            // the key, so a missing UUID stays missing on the other side.
            setRightEarWriteUUID(getLeftEarWriteUUID());
            setRightEarReadUUID(getLeftEarReadUUID());

            // Left is cleared before the saved right values are written, so it ends up holding
            // only the former right values.
            cleanLeftData();
            setLeftEarData(tempAddress);
            setLeftEarWriteUUID(tempWriteUUID);
            setLeftEarReadUUID(tempReadUUID);

        }
    }
}
