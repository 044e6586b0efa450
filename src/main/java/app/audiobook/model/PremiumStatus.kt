/*
 * Describes a user's premium state, which comes either from payment or from a trial, and is built
 * from a key-value map by fromMap. Both isTrialExpired and getTrialEndDate work out the trial end
 * as trialStart plus three calendar months. They do not read trialEnd.
 */
package app.audiobook.model

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class PremiumStatus(
    @JvmField var userId: String,
    @JvmField var isPaid: Boolean = false,
    @JvmField var paidPlatform: Int = 0,
    @JvmField var isTrialActive: Boolean = false,
    @JvmField var isTrialEnded: Boolean = false,
    @JvmField var trialStart: Long = 0L,
    @JvmField var trialEnd: Long = 0L
) {

    fun isPremium(): Boolean {
        // Because && binds tighter than ||, this reads as isPaid || (isTrialActive &&
        // !isTrialEnded).
        return isPaid || isTrialActive && !isTrialEnded
    }

    fun isTrialExpired(): Boolean {
        if (!isTrialActive || isTrialEnded) {
            return false
        }

        val currentCalendar = Calendar.getInstance(Locale.getDefault())
        val trialEndCalendar = Calendar.getInstance(Locale.getDefault()).apply { timeInMillis = trialStart }
        // Calendar month arithmetic clamps the day, so a start on day 30 of month 11 ends on the
        // last day of month 2.
        trialEndCalendar.add(Calendar.MONTH, 3)
        return trialEndCalendar.timeInMillis < currentCalendar.timeInMillis
    }

    fun getTrialEndDate(): String? {
        // Gives a two-digit day and month and a four-digit year, separated by dots, in the default
        // locale.
        val formatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

        if (!isTrialActive || isTrialEnded) {
            return null
        }

        val trialEndCalendar = Calendar.getInstance(Locale.getDefault()).apply { timeInMillis = trialStart }
        trialEndCalendar.add(Calendar.MONTH, 3)
        return formatter.format(Date(trialEndCalendar.timeInMillis))
    }

    companion object {
        @JvmStatic
        fun fromMap(hashMap: HashMap<String, Any>): PremiumStatus {
            // Every key must be present with exactly these types. A missing key, or an Int where a
            // Long is expected, throws at the cast. paidPlatform arrives as Long and is narrowed
            // to Int.
            val userId = hashMap["userId"] as String
            val isPaid = hashMap["paid_version"] as Boolean
            val paidPlatform = (hashMap["paidPlatform"] as Long).toInt()
            val isTrialActive = hashMap["activeTrial"] as Boolean
            val isTrialEnded = hashMap["endedTrial"] as Boolean
            val trialStart = hashMap["startTrial"] as Long
            val trialEnd = hashMap["endTrial"] as Long
            return PremiumStatus(userId, isPaid, paidPlatform, isTrialActive, isTrialEnded, trialStart, trialEnd)
        }
    }
}
