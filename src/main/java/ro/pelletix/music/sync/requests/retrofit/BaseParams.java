package ro.pelletix.music.sync.requests.retrofit;

/**
 * It is used as a base class for all requests params to ensure we can identify
 * all these requests params classes.
 */
public abstract class BaseParams {

}
