package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravitor.app.R

/** View binding for layout/activity_attendance. */
class AttendanceBinding private constructor(val root: View) {
    val shineView: View = root.findViewById(R.id.shineView)
    val btnBack: View = root.findViewById(R.id.btnBack)
    val attendanceCard: View = root.findViewById(R.id.attendanceCard)
    val statusText: TextView = root.findViewById(R.id.statusText)
    val statusCard: View = root.findViewById(R.id.statusCard)
    val tvLocationStatus: TextView = root.findViewById(R.id.tvLocationStatus)
    val locationIndicator: View = root.findViewById(R.id.locationIndicator)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            AttendanceBinding(inflater.inflate(R.layout.activity_attendance, null, false))
    }
}
