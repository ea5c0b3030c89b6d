/*
 * Loads the bundled province list: it reads the asset region.txt into one string and binds it as
 * JSON to a list of HJProvince through a Jackson mapper built by createMapper. The mapper skips
 * JSON fields that HJProvince lacks, so extra keys in the file do not stop the load.
 */
package com.calrezo.main.util;

import android.content.Context;

import com.calrezo.service.networkservice.httpmodel.HJProvince;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;

public class AddressLoader {

    private static final String TAG = "HJQueryAddress";

    /**
     * 加载省列表
     * @param context 上下文
     * @return 省列表
     */
    public static List<HJProvince> loadProvinces(Context context){
        BufferedReader in;
        try {
            InputStream inputStream = context.getAssets().open("region.txt");
            in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String str;
            while ((str = in.readLine()) != null) {
                stringBuffer.append(str);
            }
            in.close();
            ObjectMapper mapper = createMapper();
            TypeReference<List<HJProvince>> ref = new TypeReference<List<HJProvince>>() { };
            // In this Jackson version, parse errors are IOExceptions too, so a malformed file
            // lands in the catch and the caller receives null.
            return mapper.readValue(stringBuffer.toString(), ref);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ObjectMapper createMapper(){
        ObjectMapper mapper = new ObjectMapper();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        mapper.setDateFormat(dateFormat);
        // Unknown properties are ignored rather than failing; the empty-bean setting only matters
        // for writing.
        mapper.configure(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
        return mapper;
    }
}
