// Stand-in for the metadata store library, which cannot be had (see README): makes query conditions.
package oracle.mds.query;

public final class ConditionFactory {

    private ConditionFactory() {
    }

    public static Condition createNameCondition(String path, String name, boolean subtree) {
        return new Condition(path, name, subtree);
    }
}
