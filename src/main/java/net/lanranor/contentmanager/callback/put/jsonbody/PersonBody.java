package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * Body of a person update, held by User.
 */
public class PersonBody {
}
