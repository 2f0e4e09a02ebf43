/*
 * Action subtype that declares no fields, constructor or methods.
 */
package app.action;

public final class ProfilePhotoAction extends Action {

}
