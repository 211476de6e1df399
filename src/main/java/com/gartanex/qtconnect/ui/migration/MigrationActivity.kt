/*
 * Starts a data migration for this screen in a background coroutine each time the activity becomes
 * visible, after showing its layout; migrate receives the activity as its argument.
 */
package com.gartanex.qtconnect.ui.migration

import android.os.Bundle

import com.gartanex.qtconnect.R

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MigrationActivity:AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_migration)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not only the first, so coming back to this screen launches
        // migrate again.
        startMigration()
    }

    // Runs the migration in a background coroutine.
    private fun startMigration(){
        CoroutineScope(Dispatchers.IO).launch {
            com.gartanex.qtconnect.ui.migration.migrate(this@MigrationActivity)
        }
    }

}
