package messaging.manager;

/** Stand-in for the messaging.manager.UserAcess class that this code uses. */
public class UserAcess {
}
