/*
 * stagePositions and stageFiles both hold six entries. flyPositions and flyLimits both hold four,
 * giving offset pairs and limits.
 */
package unnamed;

/** 地图相关的常量数据.
 */
public interface StageData {
    public static final int flyPositions[][] = {{-60, -40}, {-30, -30}, {40, -40}, {-120, -40}};
    public static final int flyLimits[] = {350, 450, 450, 300};
    public static final int[][] stagePositions = {{131, 225}, {23, 194}, {106, 164}, {12, 132}, {51, 73}, {107, 8}};

    public static final String[] stageFiles = {"xicheng_0", "zhanchang_0", "senlin_0", "sandao_0", "guyi_0", "nanzhang_0"};
}
