/* Stand-in for the update checker (ezy.boost.update, not served): turns the reply body into UpdateInfo. */
package ezy.boost.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
