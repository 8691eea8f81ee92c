/*
 * Wraps SimpleDateFormat, using a caller-given pattern in the default locale, to format millis or
 * dates and to parse strings; it also derives an age in whole years from a yyyy-MM-dd birth date.
 */
package com.prinono.sleepkeep.uitls

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateUtils {
    companion object {

        @JvmStatic
        fun longToString(template:String,millis: Long):String{
            val sdf = SimpleDateFormat(template,Locale.getDefault())
            return sdf.format(Date(millis))
        }

        @JvmStatic
        fun getFormatTime(template: String, date: Date):String{
            return SimpleDateFormat(template,Locale.getDefault()).format(date)
        }

        /**
         * Throws ParseException when source does not match the template.
         */
        @JvmStatic
        fun stringToDate(template: String,source:String):Date{
            return SimpleDateFormat(template,Locale.getDefault()).parse(source)
        }

        /**
         * Returns 0 for a null, empty or future birth date. Otherwise it subtracts the birth year
         * from the current year, e.g. a birthday on day 20 of the current month with today the
         * 10th gives one year less. Both months come from Calendar, so its zero-based month
         * numbering cancels out.
         */
        @JvmStatic
        fun getAgeByBirth(birthStr: String?):Int{
            if (birthStr == null || birthStr == "") return 0
            val birth = DateUtils.stringToDate("yyyy-MM-dd", birthStr)

            val calendar = Calendar.getInstance()

            if (calendar.time.before(birth)) return 0

            val nowYear = calendar.get(Calendar.YEAR)
            val nowMonth = calendar.get(Calendar.MONTH)
            val nowDay = calendar.get(Calendar.DAY_OF_MONTH)

            calendar.time = birth

            val birthYear = calendar.get(Calendar.YEAR)
            val birthMonth = calendar.get(Calendar.MONTH)
            val birthDay = calendar.get(Calendar.DAY_OF_MONTH)
            var age = nowYear - birthYear

            // 今年生日还没到则减一岁
            if (nowMonth <= birthMonth){
                if (nowMonth == birthMonth){
                    if (nowDay < birthDay){
                        age--
                    }
                }else{
                    age--
                }
            }

            return age
        }

    }

}
