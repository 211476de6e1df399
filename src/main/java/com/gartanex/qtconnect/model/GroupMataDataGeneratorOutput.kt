/*
 * Carries a group metadata version record and its packet bytes, both nullable.
 */
package com.gartanex.qtconnect.model

import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2

data class GroupMataDataGeneratorOutput(
        var groupMetaVersionInfoV2: GroupMetaVersionInfoV2?,
        var groupMetaPacket: ByteArray?
)
