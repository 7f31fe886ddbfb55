/*
 * Date helpers in the default time zone: a short month-day-time label, a four-way age
 * classification of a timestamp, and the current time as a full date-time string.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {


    /**
     * 格式化时间
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 判断当前时间戳与指定时间戳的关系：6小时内，同一天，前一天或者其他
     */

    public static int classifyTime(long time) {

        Calendar curr = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        long millis=curr.getTimeInMillis()-time;

        // Checked first, so anything under 6 hours old returns 1, including any future time, even
        // across midnight. For example, 3 hours ago gives 1, and 8 hours ago but still today gives
        // 2.
        if(millis<3600*6 *1000) {
            return 1;
        }else if (curr.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && curr.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && curr.get(Calendar.DATE) == calendar.get(Calendar.DATE)) {

            return 2;

        }else{


            // A copy of now moved back one day; the same year, month and day gives 3, and anything
            // else gives 4.
            Calendar curr2 = Calendar.getInstance();
            curr2.add(Calendar.DATE, -1);

            if(curr2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && curr2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && curr2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)){

                return 3;
            }else{
                return 4;
            }
        }

    }


    public static String currentDateTime() {
        Date date = new Date();

        //注意格式化的表达式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(format.format(date));

        return format.format(date);
    }

}
