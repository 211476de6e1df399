package com.gartanex.qtconnect.ui.migration

import app.migration.MigrationCoroutine

/**
 * Rebuilds the old group tables when the database still has them, then restarts the service and
 * closes the activity (MigrationCallbackImpl). The body is MigrationCoroutine's.
 */
fun migrate(activity: MigrationActivity) {
    MigrationCoroutine(activity, null).invokeSuspend(Unit)
}
