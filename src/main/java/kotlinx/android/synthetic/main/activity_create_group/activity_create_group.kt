// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// layout activity_create_group: each id of the layout as a property of Activity, Fragment and View.
package kotlinx.android.synthetic.main.activity_create_group

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gartanex.qtconnect.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The lookup runs against the activity's current window views on every read; with another layout
 * set, it finds whatever view carries R.id.toolbar there.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * A fragment with no view yet, or whose view was destroyed, gives null instead of searching.
 */
val Fragment.toolbar: Toolbar? get() = view?.findViewById(R.id.toolbar)
val View.toolbar: Toolbar? get() = findViewById(R.id.toolbar)
/**
 * A view with this id but of another class fails the cast to ConstraintLayout at the read.
 */
val Activity.groupInfoContstraint: ConstraintLayout get() = findViewById(R.id.groupInfoContstraint)
val Fragment.groupInfoContstraint: ConstraintLayout? get() = view?.findViewById(R.id.groupInfoContstraint)
val View.groupInfoContstraint: ConstraintLayout? get() = findViewById(R.id.groupInfoContstraint)
val Activity.editGroupName: EditText get() = findViewById(R.id.editGroupName)
val Fragment.editGroupName: EditText? get() = view?.findViewById(R.id.editGroupName)
val View.editGroupName: EditText? get() = findViewById(R.id.editGroupName)
val Activity.tvCounter: TextView get() = findViewById(R.id.tvCounter)
val Fragment.tvCounter: TextView? get() = view?.findViewById(R.id.tvCounter)
val View.tvCounter: TextView? get() = findViewById(R.id.tvCounter)
val Activity.etGroupDescription: EditText get() = findViewById(R.id.etGroupDescription)
val Fragment.etGroupDescription: EditText? get() = view?.findViewById(R.id.etGroupDescription)
val View.etGroupDescription: EditText? get() = findViewById(R.id.etGroupDescription)
val Activity.tvDescriptionCounter: TextView get() = findViewById(R.id.tvDescriptionCounter)
val Fragment.tvDescriptionCounter: TextView? get() = view?.findViewById(R.id.tvDescriptionCounter)
val View.tvDescriptionCounter: TextView? get() = findViewById(R.id.tvDescriptionCounter)
val Activity.groupParticipant: ConstraintLayout get() = findViewById(R.id.groupParticipant)
val Fragment.groupParticipant: ConstraintLayout? get() = view?.findViewById(R.id.groupParticipant)
val View.groupParticipant: ConstraintLayout? get() = findViewById(R.id.groupParticipant)
/**
 * On a View receiver only that view and its descendants are searched, so reading this from an
 * unrelated view yields null.
 */
val Activity.rvSelectedParticipant: RecyclerView get() = findViewById(R.id.rvSelectedParticipant)
val Fragment.rvSelectedParticipant: RecyclerView? get() = view?.findViewById(R.id.rvSelectedParticipant)
val View.rvSelectedParticipant: RecyclerView? get() = findViewById(R.id.rvSelectedParticipant)
/**
 * Returns the view carrying the id R.id.view, not the activity's content root unless that root has
 * this id.
 */
val Activity.view: View get() = findViewById(R.id.view)
val Fragment.view: View? get() = view?.findViewById(R.id.view)
/**
 * someView.view returns the view with id R.id.view in someView's subtree, possibly someView
 * itself, and null when there is none.
 */
val View.view: View? get() = findViewById(R.id.view)
val Activity.rvAllParticipant: RecyclerView get() = findViewById(R.id.rvAllParticipant)
val Fragment.rvAllParticipant: RecyclerView? get() = view?.findViewById(R.id.rvAllParticipant)
val View.rvAllParticipant: RecyclerView? get() = findViewById(R.id.rvAllParticipant)
/**
 * Each read walks the view tree anew, so store the result when it is needed several times.
 */
val Activity.tvError: TextView get() = findViewById(R.id.tvError)
val Fragment.tvError: TextView? get() = view?.findViewById(R.id.tvError)
val View.tvError: TextView? get() = findViewById(R.id.tvError)
/**
 * Same id and type as fabNext in activity_contact_backup's package; which one a caller gets
 * depends only on the import, and both run the same lookup.
 */
val Activity.fabNext: FloatingActionButton get() = findViewById(R.id.fabNext)
val Fragment.fabNext: FloatingActionButton? get() = view?.findViewById(R.id.fabNext)
val View.fabNext: FloatingActionButton? get() = findViewById(R.id.fabNext)
