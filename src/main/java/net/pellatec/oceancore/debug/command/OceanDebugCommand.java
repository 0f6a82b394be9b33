/*
 * Adds an oceancoredebug command with four subcommands: terrain, island, validate area and
 * structure. It is registered only when the debug-commands config flag is on at registration time.
 * Each subcommand has one form that uses the source's own position and one that takes an explicit
 * block position; validate area also takes an optional chunk radius. The handlers pass the
 * position to a sampler, a regression scanner or the structure suitability service, then print the
 * returned record to the source as key=value lines. Every handler returns 1. Only structure can
 * fail, and only for an id missing from the level's structure registry.
 */
package net.pellatec.oceancore.debug.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.pellatec.oceancore.OceanCoreConstants;
import net.pellatec.oceancore.config.OceanCoreCommonConfig;
import net.pellatec.oceancore.debug.report.IslandDebugSampler;
import net.pellatec.oceancore.debug.report.IslandDebugSnapshot;
import net.pellatec.oceancore.test.validation.TerrainRegressionChecks;
import net.pellatec.oceancore.test.validation.TerrainRegressionReport;
import net.pellatec.oceancore.worldgen.structure.OceanStructureCompatibility;
import net.pellatec.oceancore.worldgen.structure.StructureSuitabilityResult;
import net.pellatec.oceancore.worldgen.structure.StructureSuitabilityService;

@Mod.EventBusSubscriber(modid = OceanCoreConstants.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OceanDebugCommand {
    /**
     * Builds the error that runStructure throws, with the rejected id in its message.
     */
    private static final DynamicCommandExceptionType UNKNOWN_STRUCTURE = new DynamicCommandExceptionType(
        id -> Component.m_237113_("Unknown structure id: " + id)
    );

    /**
     * Only static members are used; the event bus reaches onRegisterCommands through the class
     * annotation.
     */
    private OceanDebugCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The flag is read once per registration event, so turning it on or off later has no
        // effect until commands are registered again.
        if (!OceanCoreCommonConfig.enableDebugCommands()) {
            return;
        }

        // Brigadier runs the executes of the deepest matched node. So "oceancoredebug terrain"
        // samples the source's own position, while "oceancoredebug terrain 10 64 -5" samples that
        // block. The requires predicate on the root node gates every subcommand below it. The
        // validate area pos form sits under radiusChunks, so an explicit position needs an
        // explicit radius as well.
        event.getDispatcher().register(
            Commands.m_82127_("oceancoredebug")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("terrain")
                    .executes(context -> runTerrain(context.getSource(), currentSourcePos(context.getSource())))
                    .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(context -> runTerrain(
                            context.getSource(),
                            BlockPosArgument.m_264582_(context, "pos")
                        ))
                    )
                )
                .then(Commands.m_82127_("island")
                    .executes(context -> runIsland(context.getSource(), currentSourcePos(context.getSource())))
                    .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .executes(context -> runIsland(
                            context.getSource(),
                            BlockPosArgument.m_264582_(context, "pos")
                        ))
                    )
                )
                .then(Commands.m_82127_("validate")
                    .then(Commands.m_82127_("area")
                        .executes(context -> runValidateArea(
                            context.getSource(),
                            currentSourcePos(context.getSource()),
                            TerrainRegressionChecks.DEFAULT_RADIUS_CHUNKS
                        ))
                        .then(Commands.m_82129_("radiusChunks", IntegerArgumentType.integer(0, TerrainRegressionChecks.MAX_RADIUS_CHUNKS))
                            .executes(context -> runValidateArea(
                                context.getSource(),
                                currentSourcePos(context.getSource()),
                                IntegerArgumentType.getInteger(context, "radiusChunks")
                            ))
                            .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(context -> runValidateArea(
                                    context.getSource(),
                                    BlockPosArgument.m_264582_(context, "pos"),
                                    IntegerArgumentType.getInteger(context, "radiusChunks")
                                ))
                            )
                        )
                    )
                )
                .then(Commands.m_82127_("structure")
                    .then(Commands.m_82129_("structure", ResourceLocationArgument.m_106984_())
                        .executes(context -> runStructure(
                            context.getSource(),
                            currentSourcePos(context.getSource()),
                            ResourceLocationArgument.m_107011_(context, "structure")
                        ))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                            .executes(context -> runStructure(
                                context.getSource(),
                                BlockPosArgument.m_264582_(context, "pos"),
                                ResourceLocationArgument.m_107011_(context, "structure")
                            ))
                        )
                    )
                )
        );
    }

    /**
     * The pos printed is the requested block itself, while the sea level, heights, dryness, depth
     * and biome fields all come from the one snapshot taken here.
     */
    private static int runTerrain(CommandSourceStack source, BlockPos pos) {
        IslandDebugSnapshot snapshot = IslandDebugSampler.sample(source.m_81372_(), pos);
        sendLine(source, "terrain pos=%d,%d,%d seaLevel=%d oceanFloor=%d worldSurface=%d dry=%s waterDepth=%d biome=%s [%s]"
            .formatted(
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                snapshot.seaLevel(),
                snapshot.oceanFloorHeight(),
                snapshot.worldSurfaceHeight(),
                snapshot.dryLand(),
                snapshot.waterDepth(),
                snapshot.biomeId(),
                snapshot.biomeRole()
            ));
        return 1;
    }

    /**
     * The sample line is always sent first, even when no anchor exists, so the user sees whether
     * the sampled column itself was dry.
     */
    private static int runIsland(CommandSourceStack source, BlockPos pos) {
        IslandDebugSnapshot snapshot = IslandDebugSampler.sample(source.m_81372_(), pos);
        sendLine(source, "island sample=%d,%d,%d dry=%s anchor=%s"
            .formatted(
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                snapshot.dryLand(),
                formatPos(snapshot.anchorPos())
            ));
        // Without an anchor there is no island to measure, so the center and bounds line is
        // skipped and the command still succeeds.
        if (!snapshot.hasIslandAnchor()) {
            sendLine(source, "island no nearby dry anchor found within bounded debug search");
            return 1;
        }

        // size is printed as widthX by widthZ, for example "size=40x25". scanLimit=true means the
        // bounded search stopped at its limit, so the edges may lie further out.
        sendLine(source, "island center=%s bounds west=%d east=%d north=%d south=%d size=%dx%d scanLimit=%s"
            .formatted(
                formatPos(snapshot.estimatedCenter()),
                snapshot.westEdgeX(),
                snapshot.eastEdgeX(),
                snapshot.northEdgeZ(),
                snapshot.southEdgeZ(),
                snapshot.widthX(),
                snapshot.widthZ(),
                snapshot.reachedScanLimit()
            ));

        // An anchor that is not at the sample point means the sample was in water, so the bounds
        // describe the nearest dry island rather than the sampled column.
        if (!snapshot.anchoredAtSample()) {
            sendLine(source, "island note=sample was in water; bounds are estimated from nearest dry anchor");
        }
        return 1;
    }

    /**
     * radiusChunks is either DEFAULT_RADIUS_CHUNKS or a value that the argument type has already
     * limited to 0 through MAX_RADIUS_CHUNKS. The summary line echoes report.radiusChunks(), which
     * is the radius the scan reports having used.
     */
    private static int runValidateArea(CommandSourceStack source, BlockPos pos, int radiusChunks) {
        TerrainRegressionReport report = TerrainRegressionChecks.scanArea(source.m_81372_(), pos, radiusChunks);
        sendLine(source, "validate area center=%d,%d,%d radiusChunks=%d chunks=%d columns=%d dry=%d flooded=%d blockedDry=%d"
            .formatted(
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                report.radiusChunks(),
                report.chunkCount(),
                report.columnCount(),
                report.dryColumnCount(),
                report.floodedColumnCount(),
                report.blockedDryColumnCount()
            ));
        // Ratios are printed with three decimals; for example, a dry ratio of 0.34567 prints as
        // "0.346".
        sendLine(source, "validate ratios dry=%.3f blockedDry=%.3f underwaterAir=%d stackedDry=%d caveAirColumns=%d caveAirBlocks=%d"
            .formatted(
                report.dryRatio(),
                report.blockedDryRatio(),
                report.underwaterAirColumns(),
                report.stackedDryColumns(),
                report.caveAirColumns(),
                report.caveAirBlocks()
            ));
        // A null maxDrySurfacePos means no dry surface was recorded, so both fields print "none"
        // instead of reading a height. Otherwise the output looks like "maxDryY=71@12,71,-3
        // riseAboveSea=8".
        sendLine(source, "validate heights maxDryY=%s riseAboveSea=%s"
            .formatted(
                report.maxDrySurfacePos() == null
                    ? "none"
                    : report.maxDrySurfaceY() + "@" + formatPos(report.maxDrySurfacePos()),
                report.maxDrySurfacePos() == null
                    ? "none"
                    : Integer.toString(report.maxDryRiseAboveSeaLevel())
            ));
        return 1;
    }

    /**
     * The steps run in a fixed order. An unknown id throws before anything is printed. An id
     * reported as blocked stops before any sampling. An id that shouldEvaluate rejects stops as
     * well. Only then is the placement inspected.
     */
    private static int runStructure(CommandSourceStack source, BlockPos pos, ResourceLocation structureId)
        throws CommandSyntaxException {
        ServerLevel level = source.m_81372_();
        Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);
        // The id must name an entry in the level's structure registry. Otherwise the command fails
        // with UNKNOWN_STRUCTURE instead of printing.
        if (!structureRegistry.m_7804_(structureId)) {
            throw UNKNOWN_STRUCTURE.create(structureId);
        }

        sendLine(source, "structure id=%s pos=%d,%d,%d".formatted(
            structureId,
            pos.m_123341_(),
            pos.m_123342_(),
            pos.m_123343_()
        ));

        // Because isBlocked is tested first, an id that is both blocked and not evaluated reports
        // filter=blocked.
        if (OceanStructureCompatibility.isBlocked(structureId)) {
            sendLine(source, "structure filter=blocked");
            return 1;
        }

        if (!OceanStructureCompatibility.shouldEvaluate(structureId)) {
            sendLine(source, "structure filter=ignored_by_allowlist");
            return 1;
        }

        // Counts print as matches over samples; for example, drySamples=7/9 means seven of nine
        // sampled columns were dry. The core counts use the same form.
        StructureSuitabilityResult result = StructureSuitabilityService.inspectPlacement(level, pos, structureId);
        sendLine(source, "structure suitable=%s reason=%s centerHeight=%d drySamples=%d/%d coreDry=%d/%d heightDelta=%d"
            .formatted(
                result.suitable(),
                result.reason(),
                result.centerHeight(),
                result.drySampleCount(),
                result.sampleCount(),
                result.coreDrySampleCount(),
                result.coreSampleCount(),
                result.heightDelta()
            ));
        return 1;
    }

    /**
     * Used by every form without an explicit pos, turning the source's position into a BlockPos.
     */
    private static BlockPos currentSourcePos(CommandSourceStack source) {
        return BlockPos.m_274446_(source.m_81371_());
    }

    private static void sendLine(CommandSourceStack source, String line) {
        // Every handler output line passes through here, and each one is sent as a separate
        // message.
        source.m_288197_(() -> Component.m_237113_(line), false);
    }

    /**
     * Accepts null so that a missing anchor or center prints "none". Otherwise the output is
     * "x,y,z", for example "12,70,-3".
     */
    private static String formatPos(BlockPos pos) {
        if (pos == null) {
            return "none";
        }
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }
}
