/*
 * Resolves a short component name through a fixed table to a full class name, loads that class by
 * reflection and calls a matching public constructor with the caller's arguments. create does the
 * lookup and loading, accepts tests one constructor against the arguments, and box lets a
 * primitive parameter match its wrapper argument. The table is read-only and is built once when
 * the object is first used, so the object keeps no changing state.
 */
package app.core.main.component.factory

import java.lang.reflect.Constructor

/**
 * Builds presenters and adapters by their component name, so that a page names the component it
 * wants. The arguments go to the first
 * public constructor that takes them; an unregistered name gives null.
 */
object ComponentFactory {

    /**
     * Package prefixes joined to class names in the table below. A wrong prefix or name only shows
     * up when create is called with that key, as the ClassNotFoundException from Class.forName.
     */
    private const val PRESENTERS = "com.quaralia.app.presenter."

    private const val ADAPTERS = "com.quaralia.app.adapter."
    private const val CHOOSE_ADAPTERS = "com.quaralia.app.widget.chooseperson.adapter."
    private const val CONTACT = "com.quaralia.app.v820.main.contact."

    /**
     * Keys are the names callers pass and need not equal the class's simple name:
     * "ParentOuAdapterOld" loads ParentOuAdapter, and some values are full names that use none of
     * the prefixes.
     */
    private val components: Map<String, String> = mapOf(
        "ChatGroupExpandableAdapter" to ADAPTERS + "ChatGroupExpandableAdapter",
        "ChatGroupListAdapter" to ADAPTERS + "ChatGroupListAdapter",
        "ChatGroupPresenter" to PRESENTERS + "ChatGroupPresenter",
        "ChooseChatGroupAdapter" to CHOOSE_ADAPTERS + "ChooseChatGroupAdapter",
        "ChooseGroupAdapter" to CHOOSE_ADAPTERS + "ChooseGroupAdapter",
        "ChooseGroupModulePresenter" to PRESENTERS + "ChooseGroupModulePresenter",
        "ChooseOrderChatGroupAdapter" to CHOOSE_ADAPTERS + "ChooseOrderChatGroupAdapter",
        "ChooseOrderOuAdapter" to CHOOSE_ADAPTERS + "ChooseOrderOuAdapter",
        "ChooseOrderPersonAdapter" to CHOOSE_ADAPTERS + "ChooseOrderPersonAdapter",
        "ComingCallPresenter" to PRESENTERS + "ComingCallPresenter",
        "ContactPresenter" to PRESENTERS + "ContactPresenter",
        "CommonContactAdapter" to CONTACT + "address_book.common_group_members.CommonContactAdapter",
        "CommonContactPresenter" to CONTACT + "address_book.common_group_members.CommonContactPresenter",
        "ContactMineGroupCommonAdapter" to CONTACT + "group.my_group_management.my_common.ContactMineGroupCommonAdapter",
        "ContactMineGroupCommonPresenter" to CONTACT + "group.my_group_management.my_common.ContactMineGroupCommonPresenter",
        "DimensionAdapter" to CONTACT + "address_book.address_book.DimensionAdapter",
        "GroupPresenter" to PRESENTERS + "GroupPresenter",
        "GroupExpandableAdapter" to ADAPTERS + "GroupExpandableAdapter",
        "NewContactPresenter" to CONTACT + "address_book.address_book.NewContactPresenter",
        "ContactRecentUserAdapter" to ADAPTERS + "ContactRecentUserAdapter",
        "OuAndUserAdapter" to ADAPTERS + "OuAndUserAdapter",
        "ParentOuAdapterOld" to ADAPTERS + "ParentOuAdapter",
        "LanguageSettingAdapter" to "com.quaralia.valvirio.features.setting.adapter.WplLanguageSettingAdapter",
        "LoginAccountPresenter" to PRESENTERS + "LoginAccountPresenter",
        "LoginDeviceCheckPresenter" to PRESENTERS + "LoginDeviceCheckPresenter",
        "LoginDeviceCodePresenter" to PRESENTERS + "LoginDeviceCodePresenter",
        "LoginPasswordPresenter" to PRESENTERS + "LoginPasswordPresenter",
        "LoginSetNewPwdPresenter" to PRESENTERS + "LoginSetNewPwdPresenter",
        "LoginSmsValidatePresenter" to PRESENTERS + "LoginSmsValidatePresenter",
        "MainContactPresenter" to PRESENTERS + "MainContactPresenter",
        "MainMessagePresenter" to PRESENTERS + "MainMessagePresenter",
        "MainMinePresenter" to PRESENTERS + "MainMinePresenter",
        "MainModulePresenter" to PRESENTERS + "MainModulePresenter",
        "MainPagerAdapter" to ADAPTERS + "MainPagerAdapter",
        "MainPresenter" to PRESENTERS + "MainPresenter",
        "MainTabAdapter" to ADAPTERS + "MainTabAdapter",
        "MainStatusPresenter" to PRESENTERS + "MainStatusPresenter",
        "MessageHistoryPresenter" to PRESENTERS + "MessageHistoryPresenter",
        "MessageHistory2Presenter" to PRESENTERS + "MessageHistory2Presenter",
        "MessageHistoryAdapter" to ADAPTERS + "MessageHistoryAdapter",
        "MessageSetPresenter" to PRESENTERS + "MessageSetPresenter",
        "MineModuleAdapter" to ADAPTERS + "MineModuleAdapter",
        "NotificationSettingPresenter" to PRESENTERS + "NotificationSettingPresenter",
        "SwipeMessageListAdapter" to "com.quaralia.app.v820.main.message.SwipeMessageListAdapter",
        "SwipeNoticeListAdapter" to "com.quaralia.valvirio.features.notice.adapter.WplSwipeNoticeAdapter",
        "WplMaintenanceNoticeAdapter" to "com.quaralia.valvirio.features.helpercenter.WplMaintenanceNoticeAdapter",
    )

    @JvmStatic
    fun create(name: String, vararg args: Any?): Any? {
        // Unknown names stop here, before any class is loaded.
        val className = components[name] ?: return null
        val type = Class.forName(className)
        // Class.constructors holds only public constructors, in no fixed order, so when two of
        // them accept the same arguments, which one is chosen is not pinned down.
        val constructor = type.constructors.firstOrNull { accepts(it, args) }
            ?: throw IllegalArgumentException("$className has no constructor for ${args.size} such arguments")
        // An exception thrown inside the constructor reaches the caller wrapped in
        // InvocationTargetException.
        return constructor.newInstance(*args)
    }

    /**
     * A constructor fits when its parameter count equals the argument count and each argument fits
     * its slot. Null fits any reference parameter but no primitive one, and a non-null value must
     * be an instance of the boxed parameter type. There is no widening: for a (String, long)
     * constructor, ("a", 5L) fits but ("a", 5) does not, since 5 is an Integer and box(long) is
     * Long.
     */
    private fun accepts(constructor: Constructor<*>, args: Array<out Any?>): Boolean {
        val types = constructor.parameterTypes
        if (types.size != args.size) return false
        return types.indices.all { i ->
            val arg = args[i]
            if (arg == null) !types[i].isPrimitive else box(types[i]).isInstance(arg)
        }
    }

    /**
     * Only int, long, boolean, float and double are mapped to wrappers. char, byte and short come
     * back as primitive classes, for which isInstance is false, so a non-null argument never fits
     * such a parameter.
     */
    private fun box(type: Class<*>): Class<*> = if (!type.isPrimitive) type else when (type) {
        Integer.TYPE -> Integer::class.java
        java.lang.Long.TYPE -> java.lang.Long::class.java
        java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
        java.lang.Float.TYPE -> java.lang.Float::class.java
        java.lang.Double.TYPE -> java.lang.Double::class.java
        else -> type
    }
}
