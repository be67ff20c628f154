package com.dravafen.app.util;

import com.dravafen.app.R;
import com.dravafen.app.model.StringImage;

public class DravaFenConvertUtil {

    //数据的转换
    public static void ConvertCaloriesToCola(float calories, String stepguanxi, StringImage foodsum, String[] unitarray) {
        // food cola
        int sj = Math.round(calories / COLA_CALORIES);
        if (sj == 0) {
            // When sj is 0, the half-can text is shown only if calories exceed 0.4 cans, about
            // 61.2 kcal. Otherwise the image id is -1 and the string is left unchanged.
            if (2 * calories / COLA_CALORIES > 0.8) {
                foodsum.setImageId(R.drawable.ic_food_cola);
                foodsum.setStr(stepguanxi + "半罐可乐");
            } else {
                foodsum.setImageId(-1);
            }
        } else {
            foodsum.setImageId(R.drawable.ic_food_cola);
            // unitarray must hold at least two entries; index 1 is appended after the count.
            foodsum.setStr(stepguanxi + String.valueOf(sj) + unitarray[1]);
        }
    }

    private static float COLA_CALORIES = 153f;

    public static final int[] Weathers = {
            R.drawable.ic_weather_clear,
            R.drawable.ic_weather_overcast,
            R.drawable.ic_weather_overcast,
            R.drawable.ic_weather_fog,
            R.drawable.ic_weather_rain,
            R.drawable.ic_weather_snow,
            R.drawable.ic_weather_sandstorm,
            R.drawable.ic_weather_dust,
            R.drawable.ic_weather_blowingsand,
            R.drawable.ic_weather_haze,
            R.drawable.ic_weather_wind
    };

    public static int ConvertWeatherToImage(String weather) {
        // Every test but the rain and snow tests is an exact match, so any text containing "雨" maps
        // to the rain icon and any other text containing "雪" to the snow icon. Unmatched text falls
        // through to the last entry, and a null weather throws.
        return (weather.equals("晴") ? Weathers[0] :
                (weather.equals("多云") ? Weathers[1] :
                        (weather.equals("阴") ? Weathers[2] :
                                (weather.equals("雾") ? Weathers[3] : // 雾
                                        (weather.contains("雨") ? Weathers[4] : // 雨 [小雨转阴，阵雨，雷阵雨]
                                                (weather.contains("雪") ? Weathers[5] :
                                                        (weather.equals("暴") ? Weathers[6] :
                                                                (weather.equals("浮尘") ? Weathers[7] :
                                                                        (weather.equals("扬沙") ? Weathers[8] :
                                                                                (weather.equals("霾") ? Weathers[9] : // 霾
                                                                                        Weathers[10]

                                                                        )))))))

                        ))); //大风
    }

}
