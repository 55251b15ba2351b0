/*
 * Keeps four role fields (server, level, role name, gid) in one shared map that the setters fill
 * one at a time and roleInfo() hands back whole. getInstance creates the single instance lazily,
 * without any locking.
 */
package net.selvobex.lk.vena.charts

/**
 * describe: 角色上报逻辑
 */
class GamePartDelegate private constructor() {


    /**
     * Every key starts as an empty string, so roleInfo() returns all four keys even before any
     * setter has run.
     */
    private val mRoleInfo = mutableMapOf<String, Any>(
        "role_info_server" to "",
        "role_info_level" to "",
        "role_info_rolename" to "",
        "role_info_gid" to ""
    )


    fun onUpLoadRole() : UpLoadPartBean = UpLoadPartBean()


    companion object{
        private var mInstance : GamePartDelegate? = null

        @JvmStatic
        fun getInstance() : GamePartDelegate = if (mInstance != null) mInstance!!
                                    else GamePartDelegate().apply { mInstance = this }

    }


    fun roleInfoServer(server : String){
        mRoleInfo["role_info_server"] = server
    }

    fun roleInfoLevel(level : String){
        mRoleInfo["role_info_level"] = level
    }

    fun roleInfoRoleName(roleName : String){
        mRoleInfo["role_info_rolename"] = roleName
    }

    fun roleInfoGid(gid : String){
        mRoleInfo["role_info_gid"] = gid
    }

    /**
     * Returns the map itself rather than a copy, so later setter calls are visible to anyone
     * holding the result.
     */
    fun roleInfo() : Map<String,Any> = mRoleInfo


}
