package app.callbacks

/** Sort orders of the users admin list (UserAdminActivity's menu). */
enum class SortOrder2 { NAME_ASC, NAME_DESC, CREATED_DESC }
